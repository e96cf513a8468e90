package org.synerio.collections;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import org.synerio.FluentUtils;

/**
 * A {@link FluentList} that forwards the {@link List} methods to a backing
 * list and adds the fluent methods on top of them.
 * 
 * @param <E>
 *          the type of the elements in this list.
 */
public class ForwardingFluentList<E> extends
    ForwardingFluentCollection<E, List<E>> implements FluentList<E>
{
  private static final long serialVersionUID = 1L;


  /**
   * @param delegate
   *          the list that backs this one.
   */
  protected ForwardingFluentList(List<E> delegate)
  {
    super(delegate);
  }


  @Override
  public void add(int index, E element)
  {
    delegate.add(index, element);
  }


  @Override
  public boolean addAll(int index, Collection<? extends E> c)
  {
    return delegate.addAll(index, c);
  }


  /**
   * Removes every occurrence of the given elements.
   */
  @Override
  public FluentList<E> delete(Iterable<? extends E> singles)
  {
    delegate.removeAll(collection(singles));
    return this;
  }


  /**
   * Removes every occurrence of the given elements.
   */
  @Override
  public FluentList<E> delete(E... singles)
  {
    delegate.removeAll(Arrays.asList(singles));
    return this;
  }


  /**
   * Elements that are Iterables are replaced by their elements, recursively;
   * other elements are kept as they are.
   * 
   * @return a new list; this one is left unchanged.
   */
  @Override
  public <T> FluentList<T> flatten()
  {
    Sequence<Object> flat = new Sequence<>();
    flatten(this, flat);
    return FluentUtils.as(flat);
  }


  @Override
  public E get(int index)
  {
    return delegate.get(index);
  }


  @Override
  public int indexOf(Object o)
  {
    return delegate.indexOf(o);
  }


  @Override
  public FluentList<E> insert(Iterable<? extends E> singles)
  {
    delegate.addAll(collection(singles));
    return this;
  }


  @Override
  public FluentList<E> insert(E singleObject)
  {
    delegate.add(singleObject);
    return this;
  }


  @Override
  public FluentList<E> insert(E... singles)
  {
    delegate.addAll(Arrays.asList(singles));
    return this;
  }


  @Override
  public int lastIndexOf(Object o)
  {
    return delegate.lastIndexOf(o);
  }


  @Override
  public ListIterator<E> listIterator()
  {
    return delegate.listIterator();
  }


  @Override
  public ListIterator<E> listIterator(int index)
  {
    return delegate.listIterator(index);
  }


  @Override
  public E remove(int index)
  {
    return delegate.remove(index);
  }


  @Override
  public E set(int index, E element)
  {
    return delegate.set(index, element);
  }


  /**
   * @return a view of the elements from i to the end.
   * @throws IndexOutOfBoundsException
   *           unless 0 &lt;= i &lt;= size().
   */
  @Override
  public FluentList<E> subList(int i)
  {
    return subList(i, size());
  }


  /**
   * @return a view of the elements from i (inclusive) to j (exclusive).
   * @throws IndexOutOfBoundsException
   *           unless 0 &lt;= i &lt;= j &lt;= size().
   */
  @Override
  public FluentList<E> subList(int i, int j)
  {
    Objects.checkFromToIndex(i, j, size());
    return new ForwardingFluentList<>(delegate.subList(i, j));
  }


  /**
   * @return a view of the elements 0 to nInclusive, both included.
   * @throws IndexOutOfBoundsException
   *           unless nInclusive is an index of this list.
   */
  @Override
  public FluentList<E> subListTo(int nInclusive)
  {
    Objects.checkIndex(nInclusive, size());
    return subList(0, nInclusive + 1);
  }


  private static void flatten(Iterable<?> items, List<Object> flat)
  {
    for (Object o : items)
      if (o instanceof Iterable)
        flatten((Iterable<?>) o, flat);
      else
        flat.add(o);
  }

}
