package org.synerio.collections;

import java.util.Arrays;
import java.util.Set;

/**
 * A {@link FluentSet} that forwards the {@link Set} methods to a backing set
 * and adds the fluent methods on top of them. insert and delete change this
 * set and return it; the set algebra returns a new {@link ExtendedSet} and
 * leaves this set unchanged.
 * 
 * @param <E>
 *          the type of the elements in this set.
 */
public class ForwardingFluentSet<E> extends
    ForwardingFluentCollection<E, Set<E>> implements FluentSet<E>
{
  private static final long serialVersionUID = 1L;


  /**
   * @param delegate
   *          the set that backs this one.
   */
  protected ForwardingFluentSet(Set<E> delegate)
  {
    super(delegate);
  }


  /**
   * Same as {@link #intersect(Iterable)}.
   */
  @Override
  public FluentSet<E> and(Iterable<? extends E> elements)
  {
    return intersect(elements);
  }


  @Override
  public FluentSet<E> delete(Iterable<? extends E> elements)
  {
    delegate.removeAll(collection(elements));
    return this;
  }


  @Override
  public FluentSet<E> delete(E... elements)
  {
    delegate.removeAll(Arrays.asList(elements));
    return this;
  }


  /**
   * @return a new set with the elements of this set that are not in elements.
   */
  @Override
  public FluentSet<E> difference(Iterable<? extends E> elements)
  {
    ExtendedSet<E> result = new ExtendedSet<>(this);
    result.removeAll(collection(elements));
    return result;
  }


  @Override
  public FluentSet<E> insert(Iterable<? extends E> elements)
  {
    delegate.addAll(collection(elements));
    return this;
  }


  @Override
  public FluentSet<E> insert(E element)
  {
    delegate.add(element);
    return this;
  }


  @Override
  public FluentSet<E> insert(E... insertMe)
  {
    delegate.addAll(Arrays.asList(insertMe));
    return this;
  }


  /**
   * @return a new set with the elements of this set that are also in
   *         elements.
   */
  @Override
  public FluentSet<E> intersect(Iterable<? extends E> elements)
  {
    ExtendedSet<E> result = new ExtendedSet<>(this);
    result.retainAll(collection(elements));
    return result;
  }


  /**
   * Same as {@link #difference(Iterable)}.
   */
  @Override
  public FluentSet<E> minus(Iterable<? extends E> elements)
  {
    return difference(elements);
  }


  /**
   * Same as {@link #union(Iterable)}.
   */
  @Override
  public FluentSet<E> or(Iterable<? extends E> elements)
  {
    return union(elements);
  }


  /**
   * @return a new set with the elements that are in exactly one of the two.
   */
  @Override
  public FluentSet<E> symmetricDifference(Iterable<? extends E> elements)
  {
    ExtendedSet<E> result = new ExtendedSet<>(this);
    for (E e : new ExtendedSet<E>(elements))
      if (!result.remove(e))
        result.add(e);
    return result;
  }


  /**
   * @return a new set with the elements of both.
   */
  @Override
  public FluentSet<E> union(Iterable<? extends E> elements)
  {
    return new ExtendedSet<>(this).insert(elements);
  }


  /**
   * Same as {@link #symmetricDifference(Iterable)}.
   */
  @Override
  public FluentSet<E> xor(Iterable<? extends E> elements)
  {
    return symmetricDifference(elements);
  }

}
