/*
 * Wraps a backing collection so that each Collection call passes straight through to it, while the
 * enumerating methods inherited from AbstractEnumerable read it through iterator(). Subclasses
 * reach the backing collection through the delegate field and use collection() to turn any
 * Iterable argument into a Collection for bulk calls. The reference is stored, not copied, so
 * changes made through the wrapper show in the backing collection and the reverse.
 */
package org.synerio.collections;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import org.synerio.FluentUtils;
import org.synerio.iterators.ExtendedIterableAdapter;
import org.synerio.iterators.ExtendedIterator;

/**
 * The part {@link ForwardingFluentList} and {@link ForwardingFluentSet} share:
 * forwards the {@link Collection} methods to a backing collection and
 * implements {@link ExtendedCollection} on top of them.
 * 
 * @param <E>
 *          the type of the elements.
 * @param <C>
 *          the type of the backing collection.
 */
abstract class ForwardingFluentCollection<E, C extends Collection<E>> extends
    AbstractEnumerable<E> implements ExtendedCollection<E>, Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Package-private so that the list and set subclasses can call List and Set methods on it
   * directly; it is non-null once the constructor returns.
   */
  final C delegate;


  ForwardingFluentCollection(C delegate)
  {
    // A null delegate fails here with a NullPointerException naming "delegate", rather than on the
    // first forwarded call.
    this.delegate = Objects.requireNonNull(delegate, "delegate");
  }


  @Override
  public boolean add(E e)
  {
    return delegate.add(e);
  }


  @Override
  public boolean addAll(Collection<? extends E> c)
  {
    return delegate.addAll(c);
  }


  @Override
  public boolean addAll(E... es)
  {
    return delegate.addAll(Arrays.asList(es));
  }


  @Override
  public <T> T[] array(Class<T> fact)
  {
    // The array is sized to size() so that toArray can fill it in place; for example, fact
    // String.class with three elements gives a String[3].
    T[] array = FluentUtils.as(Array.newInstance(fact, size()));
    return toArray(array);
  }


  @Override
  public void clear()
  {
    delegate.clear();
  }


  @Override
  public boolean contains(Object o)
  {
    return delegate.contains(o);
  }


  @Override
  public boolean containsAll(Collection<?> c)
  {
    return delegate.containsAll(c);
  }


  @Override
  public boolean containsAll(E... es)
  {
    return delegate.containsAll(Arrays.asList(es));
  }


  @Override
  public boolean containsAny(Collection<?> c)
  {
    // True when at least one element of c is in the backing collection; an empty c gives false.
    return !Collections.disjoint(delegate, c);
  }


  @Override
  public boolean containsAny(E... es)
  {
    return containsAny(Arrays.asList(es));
  }


  @Override
  public boolean equals(Object o)
  {
    return o == this || delegate.equals(o);
  }


  @Override
  public int hashCode()
  {
    return delegate.hashCode();
  }


  @Override
  public boolean isEmpty()
  {
    return delegate.isEmpty();
  }


  /**
   * @return an iterator over the backing collection, remove() included.
   */
  @Override
  public ExtendedIterator<E> iterator()
  {
    // Iteration runs over the backing collection itself, so each enumeration sees its current
    // contents.
    return new ExtendedIterableAdapter<E>(delegate).iterator();
  }


  @Override
  public boolean remove(Object o)
  {
    return delegate.remove(o);
  }


  @Override
  public boolean removeAll(Collection<?> c)
  {
    return delegate.removeAll(c);
  }


  @Override
  public boolean removeAll(E... es)
  {
    return delegate.removeAll(Arrays.asList(es));
  }


  @Override
  public boolean retainAll(Collection<?> c)
  {
    return delegate.retainAll(c);
  }


  @Override
  public boolean retainAll(E... es)
  {
    return delegate.retainAll(Arrays.asList(es));
  }


  @Override
  public int size()
  {
    return delegate.size();
  }


  @Override
  public Object[] toArray()
  {
    return delegate.toArray();
  }


  @Override
  public <T> T[] toArray(T[] a)
  {
    return delegate.toArray(a);
  }


  @Override
  public String toString()
  {
    return delegate.toString();
  }


  /**
   * @return the iterable itself if it is a collection, else a copy of it.
   */
  static <T> Collection<T> collection(Iterable<T> items)
  {
    // A Collection is returned as is, with no copy.
    if (items instanceof Collection)
      return FluentUtils.as(items);
    // Any other Iterable is read once into a new ArrayList, so that the bulk call gets a
    // Collection.
    Collection<T> copy = new ArrayList<>();
    items.forEach(copy::add);
    return copy;
  }

}
