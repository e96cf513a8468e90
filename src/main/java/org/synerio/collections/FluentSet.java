/*
 * Declares a set type that is also an Enumerable and an ExtendedCollection, adding set operations
 * that take any Iterable and insert and delete methods, each returning a FluentSet so calls can be
 * chained.
 */
package org.synerio.collections;

import java.util.Set;

public interface FluentSet<E> extends Set<E>, Enumerable<E>,
    ExtendedCollection<E>
{

  public abstract FluentSet<E> and(Iterable<? extends E> elements);


  @Override
  public abstract <T> T[] array(Class<T> theClass);


  public abstract FluentSet<E> delete(Iterable<? extends E> elements);


  public abstract FluentSet<E> delete(E... elements);


  public abstract FluentSet<E> difference(Iterable<? extends E> elements);


  public abstract FluentSet<E> insert(Iterable<? extends E> elements);


  public abstract FluentSet<E> insert(E element);


  /**
   * A call with a single element resolves to insert(E) rather than this varargs form, because Java
   * tries non-varargs overloads first.
   */
  public abstract FluentSet<E> insert(E... insertMe);


  public abstract FluentSet<E> intersect(Iterable<? extends E> elements);


  public abstract FluentSet<E> minus(Iterable<? extends E> elements);


  public abstract FluentSet<E> or(Iterable<? extends E> elements);


  public abstract FluentSet<E> symmetricDifference(
      Iterable<? extends E> elements);


  public abstract FluentSet<E> union(Iterable<? extends E> elements);


  public abstract FluentSet<E> xor(Iterable<? extends E> elements);

}
