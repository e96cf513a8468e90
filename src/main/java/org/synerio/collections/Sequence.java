package org.synerio.collections;

import java.util.ArrayList;
import java.util.RandomAccess;

/**
 * A FluentList backed by an ArrayList, allowing random access to its
 * elements through indices.
 * 
 * 
 * @param <E>
 *          The type of elements contained in this Sequence.
 * 
 */
public class Sequence<E> extends ForwardingFluentList<E> implements
    RandomAccess
{
  private static final long serialVersionUID = 2L;


  public Sequence()
  {
    // The ArrayList backing gives the constant-time index access that the RandomAccess marker
    // declares.
    super(new ArrayList<E>());
  }


  /**
   * Constructor to create a Sequence with an array of elements.
   * 
   * @param args
   *          the initial elements.
   * 
   */
  public Sequence(E... args)
  {
    this();
    // Varargs is the last overload Java tries. A single Iterable argument therefore goes to the
    // Iterable constructor and is copied element by element.
    insert(args);
  }


  /**
   * Constructor to create a Sequence with elements from another iterable.
   * 
   * @param c
   *          The iterable whose elements are inserted into the new Sequence.
   * 
   */
  public Sequence(Iterable<? extends E> c)
  {
    this();
    insert(c);
  }

}
