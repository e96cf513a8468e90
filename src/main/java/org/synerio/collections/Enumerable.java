package org.synerio.collections;

import java.util.Map;

import org.synerio.iterators.ExtendedIterable;

/**
 * Enables an {@link ExtendedIterable} to be enumerated, allowing to perform
 * operations over all elements of the collection.
 * {@link Enumerable} facilitates the use of internal iterators, iterators
 * where each operation is a higher order function. This allows concise
 * algorithms with separation of data access and processing.
 * 
 * @param <E>
 *          the type of the elements in the collection to enumerate.
 */
public interface Enumerable<E> extends ExtendedIterable<E>
{

  /**
   * Determines whether all elements of the underlying {@link ExtendedIterable}
   * fulfil the given predicate.
   * 
   * 
   * @param fun
   *          unary function that gives true when satisfied, false otherwise.
   * 
   * @return true if every element of collection satisfies fun, false
   *         otherwise.
   * @throws EnumeratingException
   */
  public abstract boolean allSatisfy(Object fun) throws EnumeratingException;


  /**
   * Returns some element of the underlying {@link ExtendedIterable}. Which one
   * is determined by the implementation.
   * 
   * @return any element of the collection.
   * @throws EnumeratingException
   */
  public abstract E any() throws EnumeratingException;


  /**
   * Determines whether any elements of the underlying collection fulfil the
   * given predicate.
   * 
   * 
   * @param fun
   *          unary function that gives true when satisfied, false otherwise.
   * 
   * @return true if at least one element of the collection satisfies fun,
   *         false otherwise.
   * @throws EnumeratingException
   */
  public abstract boolean anySatisfy(Object fun) throws EnumeratingException;


  /**
   * Alias for <code>map</code>.
   */
  public abstract <T> FluentList<T> collect(Object fun)
      throws EnumeratingException;


  /**
   * Counts the number of elements in the collection.
   * 
   * @return The number of elements in the collection.
   * @throws EnumeratingException
   */
  public abstract int count() throws EnumeratingException;


  /**
   * Counts the number of elements in the collection fulfilling the given
   * predicate.
   * 
   * @param fun
   *          unary function that gives true when satisfied, false otherwise.
   * 
   * @return the number of elements in the collection fulfilling fun.
   * @throws EnumeratingException
   */
  public abstract int count(Object fun) throws EnumeratingException;


  /**
   * Returns the first element fulfilling the given predicate.
   * 
   * @param fun
   *          unary function that gives true when satisfied, false otherwise.
   * @return the first element fulfilling the given predicate.
   * @throws EnumeratingException
   */
  public abstract E detect(Object fun) throws EnumeratingException;


  /**
   * Returns the first element fulfilling the given predicate, else given
   * default.
   * 
   * @param fun
   *          unary function that gives true when satisfied, false otherwise.
   * @param defaultElem
   *          the element returned if no element fulfils the predicate.
   * @return the first element fulfilling the given predicate, or defaultElem.
   * @throws EnumeratingException
   */
  public abstract E detectIfNone(Object fun, E defaultElem)
      throws EnumeratingException;


  /**
   * Tests whether an element matching the argument exists in the collection.
   * 
   * 
   * @param fun
   *          the argument elements are tested against.
   * @return true if a matching element exists, false otherwise.
   * @throws EnumeratingException
   */
  public abstract boolean exists(Object fun) throws EnumeratingException;


  /**
   * Returns all elements fulfilling a predicate.
   * 
   * @param fun
   *          unary function that gives true when satisfied, false otherwise.
   * @return A FluentList with all elements fulfilling the predicate.
   * @throws EnumeratingException
   */
  public abstract FluentList<E> findAll(Object fun)
      throws EnumeratingException;


  /**
   * Applies fun for all elements to enable relying on the side effects of fun.
   * 
   * @param fun
   *          function applied to each element.
   * @throws EnumeratingException
   */
  public abstract void foreach(Object fun) throws EnumeratingException;


  /**
   * Lazy variant of <code>collect</code>.
   * 
   * @return a lazy Collection that computes the results on demand during
   *         iteration.
   */
  public abstract <T> Enumerable<T> icollect(Object fun)
      throws EnumeratingException;


  /**
   * Lazy variant of <code>findAll</code>.
   * 
   * @return a lazy Collection that computes the results on demand during
   *         iteration.
   */
  public abstract Enumerable<E> ifindAll(Object fun)
      throws EnumeratingException;


  /**
   * Lazy variant of <code>map</code>.
   * 
   * @return a lazy collection that computes the results on demand during
   *         iteration.
   */
  public abstract <T> Enumerable<T> imap(Object fun)
      throws EnumeratingException;


  /**
   * Lazily builds map entries from the collection elements, with each element
   * as key and its image under fun as value.
   * 
   * @param fun
   *          A unary function that maps an element of the collection to a
   *          value.
   * @return A lazy collection with the entries as elements.
   */
  public abstract <V> Enumerable<Map.Entry<E, V>> imapWithKeys(Object fun);


  /**
   * Combines all elements with the binary function fun, like the overload below but with no
   * explicit start value; what seeds the aggregation is left to the implementation. The result is
   * typed E, so fun must take and return values assignable to the element type, unlike map or
   * collect, which can change the type. Failures are reported through the checked
   * EnumeratingException, so callers must catch or declare it. Since fun is typed Object, a wrong
   * kind of function is not caught at compile time.
   */
  public abstract E inject(Object fun) throws EnumeratingException;


  /**
   * Combines all elements of the collection using fun, starting with the given
   * start value and combining the result of each step with the next element.
   * 
   * @param startVal
   *          The start value.
   * @param fun
   *          A binary function used to combine elements of the collection. The
   *          first parameter of the function is the recent aggregation result
   *          while the second parameter is the current element.
   * 
   * @return The result of the combination.
   * @throws EnumeratingException
   */
  public abstract E inject(E startVal, Object fun)
      throws EnumeratingException;


  /**
   * Lazy variant of <code>reject</code>.
   * 
   * @return a lazy Collection that computes the results on demand during
   *         iteration.
   */
  public abstract Enumerable<E> ireject(Object fun)
      throws EnumeratingException;


  /**
   * Lazy variant of <code>select</code>.
   * 
   * @return a lazy Collection that computes the results on demand during
   *         iteration.
   */
  public abstract Enumerable<E> iselect(Object fun)
      throws EnumeratingException;


  /**
   * Lazily returns the first "count" elements of this {@link ExtendedIterable}
   * instance.
   * 
   * @param count
   *          number of elements to take.
   * @return An {@link Enumerable} containing the first n elements of this
   *         {@link Enumerable}.
   */
  public abstract Enumerable<E> itake(int count) throws EnumeratingException;


  /**
   * Maps one collection to another: Applies fun to every element of the
   * collection and returns the results.
   * 
   * @param fun
   *          unary function applied to each element of the collection.
   * 
   * @return A {@link FluentList} of the results.
   * @throws EnumeratingException
   */
  public abstract <T> FluentList<T> map(Object fun)
      throws EnumeratingException;


  /**
   * Builds map entries from the collection elements, with each element as key
   * and its image under fun as value.
   * 
   * @param fun
   *          A unary function that maps an element of the collection to a
   *          value.
   * @return A FluentList with the entries as elements.
   */
  public abstract <V> FluentList<Map.Entry<E, V>> mapWithKeys(Object fun);


  /**
   * Returns the largest element by the natural ordering.
   * 
   * @return The largest value of the collection.
   * @throws EnumeratingException
   */
  public abstract E max() throws EnumeratingException;


  /**
   * Returns the maximum element, how maximal is defined by the given
   * comparator.
   * 
   * @param fun
   *          the comparator defining the ordering.
   * @return The maximum of the collection.
   * @throws EnumeratingException
   */
  public abstract E max(Object fun) throws EnumeratingException;


  /**
   * Returns the element with the largest image under the given function.
   * 
   * @param fun
   *          a function that maps values to something comparable (typically
   *          numbers).
   * 
   * @return The largest value, with sort order defined by the given map
   *         function.
   * @throws EnumeratingException
   */
  public abstract E maxBy(Object fun) throws EnumeratingException;


  /**
   * Returns the smallest element by the natural ordering.
   * 
   * @return The smallest element of the collection.
   * @throws EnumeratingException
   */
  public abstract E min() throws EnumeratingException;


  /**
   * Returns the minimum element, how minimal is defined by the given
   * comparator.
   * 
   * @param fun
   *          the comparator defining the ordering.
   * @return The smallest element of the collection.
   * @throws EnumeratingException
   */
  public abstract E min(Object fun) throws EnumeratingException;


  /**
   * Returns the element with the smallest image under the given function.
   * 
   * @param fun
   *          a function that maps values to something comparable (typically
   *          numbers).
   * 
   * @return The smallest value, with sort order defined by the given map
   *         function.
   * 
   * @throws EnumeratingException
   */
  public abstract E minBy(Object fun) throws EnumeratingException;


  /**
   * Determines whether none of the elements of the collection fulfils the given
   * predicate.
   * 
   * @param fun
   *          unary function that gives true when satisfied, false otherwise.
   * 
   * @return true if none of the elements satisfies fun, false otherwise.
   * @throws EnumeratingException
   */
  public abstract boolean noneSatisfy(Object fun)
      throws EnumeratingException;


  /**
   * Same shape as inject(Object): combines all elements with the binary function fun without a
   * start value. As in the documented two-argument overloads, the first parameter of fun is the
   * running result and the second is the current element. Because the return type is E, a fold
   * into a different type cannot be written with these reduce methods, for example summing the
   * lengths of strings into an integer. Use map followed by a reduce over the mapped list instead.
   */
  public abstract E reduce(Object fun) throws EnumeratingException;


  /**
   * Combines all elements of the collection using fun, starting with the given
   * start value and combining the result of each step with the next element.
   * 
   * @param startVal
   *          The start value.
   * @param fun
   *          A binary function used to combine elements of the collection. The
   *          first parameter of the function is the recent aggregation result
   *          while the second parameter is the current element.
   * 
   * @return The result of the combination.
   * @throws EnumeratingException
   */
  public abstract E reduce(E startVal, Object fun)
      throws EnumeratingException;


  /**
   * Reject.
   * 
   * @param fun
   *          unary function that gives true when satisfied, false otherwise.
   * 
   * @return A FluentList with all elements not fulfilling the predicate.
   * @throws EnumeratingException
   */
  public abstract FluentList<E> reject(Object fun)
      throws EnumeratingException;


  /**
   * Select.
   * 
   * @param fun
   *          unary function that gives true when satisfied, false otherwise.
   * 
   * @return A FluentList with all elements fulfilling the predicate.
   * @throws EnumeratingException
   */
  public abstract FluentList<E> select(Object fun)
      throws EnumeratingException;


  /**
   * Sorts the collection by the default ordering of objects.
   */
  public abstract FluentList<E> sort();


  /**
   * Sorts the collection by a comparator.
   * 
   * @param cmp
   *          the comparator defining the ordering.
   * @throws EnumeratingException
   */
  public abstract FluentList<E> sort(Object cmp)
      throws EnumeratingException;


  /**
   * Sorts the elements using their images under the given unary function.
   * 
   * @param fun
   *          a function that maps values to something comparable (typically
   *          numbers).
   * @return The newly ordered collection.
   * @throws EnumeratingException
   */
  public abstract FluentList<E> sortBy(Object fun)
      throws EnumeratingException;


  /**
   * Returns a FluentList containing the first "count" elements of this
   * {@link ExtendedIterable} instance.
   * 
   * @param count
   *          number of elements to take.
   * @return A FluentList containing the first n elements of this
   *         {@link Enumerable}.
   */
  public abstract FluentList<E> take(int count) throws EnumeratingException;


  /**
   * Convenience method to get a List with the elements.
   * 
   * @return a List object with the elements of the collection.
   */
  public abstract FluentList<E> toList();


  /**
   * Converts an enumerable object to a map by interpreting alternating
   * elements as keys and values, e.g. <code>("key1", 6, "key2", 7)</code>.
   * 
   * @return A FluentMap with all the elements of the collection.
   * @throws EnumeratingException
   */
  public abstract <K, V> FluentMap<K, V> toMap()
      throws EnumeratingException;


  /**
   * Builds a {@link FluentMap} with the elements of the collection as keys and
   * their images under the given function as values.
   * 
   * @param mapElementsToKeys
   *          Function mapping each element of the collection to the value for
   *          that key.
   * 
   * @return The new Map.
   * @throws EnumeratingException
   */
  public abstract <V> FluentMap<E, V> toMapBy(Object mapElementsToKeys)
      throws EnumeratingException;


  /**
   * Convenience method to get a set with the elements.
   * 
   * @return a set object with the elements of the collection.
   */
  public abstract FluentSet<E> toSet();

}
