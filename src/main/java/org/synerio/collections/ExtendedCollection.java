package org.synerio.collections;

import java.util.Collection;

/**
 * Extends the {@link Collection} interface with methods taking standard Java
 * arrays/varargs as arguments, like addAll(e1, e2, ...), containsAll(e1, e2,
 * ...), containsAny(...), removeAll(...) and retainAll(...), and with
 * array(Class).
 * 
 */
public interface ExtendedCollection<E> extends Collection<E>
{

  /**
   * Adds all specified elements to the collection, returning true if the
   * collection was modified as a result of this call.
   * 
   * @param es
   *          The elements to be added to the collection.
   * @return boolean: True if the Collection was modified by this operation.
   */
  public abstract boolean addAll(E... es);


  /**
   * Returns the elements as an array whose component type is given by fact. Generic element types
   * are erased at runtime, so a T[] cannot be created without a class object. Because T is
   * independent of E, the caller can ask for a supertype array, such as Object.class, or a
   * narrower one. Every element must then fit that component type.
   */
  public abstract <T> T[] array(Class<T> fact);


  /**
   * Returns true if this collection contains all of the specified elements.
   * 
   * @param es
   *          elements to be checked for containment in this collection.
   * @return true if this collection contains all of the specified elements.
   */
  public abstract boolean containsAll(E... es);


  /**
   * Returns true if this collection contains at least one of the elements in
   * the specified collection.
   * 
   * @param c
   *          collection to be checked for containment in this collection.
   * @return true if this collection contains at least one of the elements in
   *         the specified collection.
   */
  public abstract boolean containsAny(Collection<?> c);


  /**
   * Returns true if this collection contains at least one of the specified
   * elements
   * 
   * @param es
   *          elements to be checked for containment in this collection
   * @return true if this collection contains at least one of the specified
   *         elements
   */
  public abstract boolean containsAny(E... es);


  /**
   * Removes all this collection's elements in the specified varargs array.
   * 
   * @param es
   *          varargs array, which elements are to be removed from this
   *          collection
   * @return true if this collection changed
   */
  public abstract boolean removeAll(E... es);


  /**
   * Retains only the elements in this collection that are also contained in the
   * given varargs array.
   * 
   * @param es
   *          varargs array, which elements are to be kept in this collection
   * @return true if this collection changed
   */
  public abstract boolean retainAll(E... es);

}
