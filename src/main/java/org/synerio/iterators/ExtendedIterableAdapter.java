package org.synerio.iterators;

import java.util.Iterator;
import java.util.Objects;

/**
 * Adapts any {@link Iterable} to an {@link ExtendedIterable}. The iterators
 * it returns forward to the wrapped iterable's iterators, remove() included.
 * 
 * @param <E>
 *          the type of the elements returned by the iterator.
 */
public class ExtendedIterableAdapter<E> implements ExtendedIterable<E>
{

  private final Iterable<? extends E> iterable;


  /**
   * @param iterable
   *          the iterable to adapt, not null.
   */
  public ExtendedIterableAdapter(Iterable<? extends E> iterable)
  {
    this.iterable = Objects.requireNonNull(iterable, "iterable");
  }


  /**
   * @return an {@link ExtendedIterator} over a new iterator of the wrapped
   *         iterable.
   */
  @Override
  public ExtendedIterator<E> iterator()
  {
    Iterator<? extends E> it = iterable.iterator();
    return new ExtendedIterator<E>()
    {

      @Override
      public boolean hasNext()
      {
        return it.hasNext();
      }


      @Override
      public E next()
      {
        return it.next();
      }


      @Override
      public void remove()
      {
        it.remove();
      }
    };
  }

}
