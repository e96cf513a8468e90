package org.synerio.collections;

import java.util.HashSet;

/**
 * A FluentSet backed by a HashSet.
 * 
 * 
 * @param <E>
 *          The type of elements contained in this set.
 */
public class ExtendedSet<E> extends ForwardingFluentSet<E>
{
  private static final long serialVersionUID = 2L;


  public ExtendedSet()
  {
    super(new HashSet<E>());
  }


  /**
   * Constructor to create a set with an array of elements. Duplicate
   * elements are skipped!
   * 
   * @param args
   *          the initial elements.
   * 
   */
  public ExtendedSet(E... args)
  {
    this();
    // Duplicates in args collapse because the backing HashSet keeps only one of each equal
    // element. For example, passing (a, a, b) gives a set of size 2.
    insert(args);
  }


  /**
   * Constructor to create a set with elements from another iterable.
   * Duplicate elements are skipped!
   * 
   * @param c
   *          The iterable whose elements are inserted into the new set.
   * 
   */
  public ExtendedSet(Iterable<? extends E> c)
  {
    this();
    insert(c);
  }

}
