package org.synerio.collections;

import org.synerio.FluentUtils;
import org.synerio.iterators.ExtendedIterable;
import org.synerio.iterators.ExtendedIterableAdapter;
import org.synerio.iterators.ExtendedIterator;

/**
 * An {@link Enumerable} over a given Iterable, which is adapted to an
 * {@link ExtendedIterable} if it is not one already.
 * 
 * @param <E>
 *          Type of all the elements that this enumerator will pass.
 * 
 * 
 */
public class Enumerator<E> extends AbstractEnumerable<E> implements
    Enumerable<E>
{

  protected final ExtendedIterable<E> iterable;


  public Enumerator(Iterable<? extends E> iterable)
  {
    // An ExtendedIterable is used as it is, so its own extended iterator is kept. Any other
    // Iterable is wrapped in an adapter to gain the extended iterator methods. A null argument
    // fails the instanceof test and takes the adapter branch.
    if (iterable instanceof ExtendedIterable)
      this.iterable = FluentUtils.as(iterable);
    else
      this.iterable = new ExtendedIterableAdapter<E>(iterable);
  }


  /**
   * @return An {@link ExtendedIterator} over the wrapped iterable.
   */
  @Override
  public ExtendedIterator<E> iterator()
  {
    return iterable.iterator();
  }

}
