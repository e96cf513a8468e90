package org.synerio.collections;

import java.util.List;

public interface FluentList<E> extends List<E>, Enumerable<E>,
    ExtendedCollection<E>
{

  /**
   * Removes the given elements from the list.
   * 
   * @param singles
   *          the elements to remove.
   * 
   * @return the resulting list.
   */
  public abstract FluentList<E> delete(Iterable<? extends E> singles);


  public abstract FluentList<E> delete(E... singles);


  /**
   * Flattens nested collections into one list.
   * 
   * @return One aggregated list of the elements in the nested collections.
   */
  public abstract <T> FluentList<T> flatten();


  public abstract FluentList<E> insert(Iterable<? extends E> singles);


  /**
   * When E is Object, an Iterable argument matches both this method and insert(Iterable). Java
   * picks the more specific Iterable overload, so the iterable's elements are inserted one by one
   * rather than the iterable itself.
   */
  public abstract FluentList<E> insert(E singleObject);


  public abstract FluentList<E> insert(E... singles);


  public abstract FluentList<E> subList(int i);


  public abstract FluentList<E> subList(int i, int j);


  public abstract FluentList<E> subListTo(int nInclusive);

}
