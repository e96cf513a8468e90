package org.synerio.iterators;

import java.util.Iterator;

/**
 * The {@link Iterator} an {@link ExtendedIterable} returns.
 * 
 * @param <E>
 *          the type of the elements returned by this iterator.
 */
public interface ExtendedIterator<E> extends Iterator<E>
{
}
