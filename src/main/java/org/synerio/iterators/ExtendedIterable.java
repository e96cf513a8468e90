package org.synerio.iterators;

/**
 * An {@link Iterable} whose iterator is an {@link ExtendedIterator}.
 * 
 * @param <E>
 *          the type of the elements returned by the iterator.
 */
public interface ExtendedIterable<E> extends Iterable<E>
{

  /**
   * @return an {@link ExtendedIterator} over the elements.
   */
  @Override
  public abstract ExtendedIterator<E> iterator();

}
