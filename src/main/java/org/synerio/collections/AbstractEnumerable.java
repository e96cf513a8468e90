package org.synerio.collections;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

import org.synerio.FluentUtils;
import org.synerio.iterators.ExtendedIterable;
import org.synerio.iterators.ExtendedIterator;

/**
 * Implements every {@link Enumerable} method over {@link #iterator()}.
 * <p>
 * The functions given as Object are java.util.function types: a
 * {@link Function} for a unary function, a {@link Predicate} or a
 * Boolean-valued Function for a test, a {@link BiFunction} for a binary
 * function and a {@link Comparator} for an ordering. A wrong kind of object,
 * or a runtime exception thrown by the function or the iteration, reaches the
 * caller as an {@link EnumeratingException} with that exception as cause.
 * <p>
 * The i* methods are lazy: they check the kind of function at once but apply
 * it only while their result is iterated, reading this collection anew on
 * each iteration. Iterators cannot throw checked exceptions, so a failure
 * during such an iteration is not wrapped until an enumerating method that
 * consumes the result wraps it. The methods that declare no checked exception
 * (sort(), toList(), toSet(), mapWithKeys, imapWithKeys) let failures through
 * unwrapped and report a wrong kind of function as an
 * IllegalArgumentException whose cause is the EnumeratingException.
 * 
 * @param <E>
 *          the type of the elements.
 */
public abstract class AbstractEnumerable<E> implements Enumerable<E>
{

  private static final Predicate<Object> ALL = x -> true;

  private static final Comparator<Object> NATURAL = (a, b) -> FluentUtils
      .<Comparable<Object>> as(a).compareTo(b);


  @Override
  public boolean allSatisfy(Object fun) throws EnumeratingException
  {
    return ireject(fun).itake(1).count() == 0;
  }


  /**
   * @return the first element, or null if there is none.
   */
  @Override
  public E any() throws EnumeratingException
  {
    return first(this, null);
  }


  @Override
  public boolean anySatisfy(Object fun) throws EnumeratingException
  {
    return iselect(fun).itake(1).count() > 0;
  }


  @Override
  public <T> FluentList<T> collect(Object fun) throws EnumeratingException
  {
    return map(fun);
  }


  @Override
  public int count() throws EnumeratingException
  {
    int n = 0;
    try
    {
      for (Iterator<E> it = iterator(); it.hasNext(); it.next())
        n++;
    }
    catch (RuntimeException e)
    {
      throw new EnumeratingException(e);
    }
    return n;
  }


  @Override
  public int count(Object fun) throws EnumeratingException
  {
    return iselect(fun).count();
  }


  /**
   * @return the first element fulfilling fun, or null if there is none.
   */
  @Override
  public E detect(Object fun) throws EnumeratingException
  {
    return detectIfNone(fun, null);
  }


  @Override
  public E detectIfNone(Object fun, E defaultElem) throws EnumeratingException
  {
    return first(iselect(fun), defaultElem);
  }


  /**
   * @param fun
   *          a test (a Predicate or a Function), or else a value that the
   *          elements are compared with by equals.
   */
  @Override
  public boolean exists(Object fun) throws EnumeratingException
  {
    boolean test = fun instanceof Predicate || fun instanceof Function;
    return anySatisfy(test ? fun : (Predicate<Object>) x -> Objects.equals(x,
        fun));
  }


  @Override
  public FluentList<E> findAll(Object fun) throws EnumeratingException
  {
    return select(fun);
  }


  @Override
  public void foreach(Object fun) throws EnumeratingException
  {
    // Counting drives the lazy map, which applies fun to every element.
    imap(fun).count();
  }


  @Override
  public <T> Enumerable<T> icollect(Object fun) throws EnumeratingException
  {
    return imap(fun);
  }


  @Override
  public Enumerable<E> ifindAll(Object fun) throws EnumeratingException
  {
    return iselect(fun);
  }


  @Override
  public <T> Enumerable<T> imap(Object fun) throws EnumeratingException
  {
    return lazy(ALL, kind(fun, Function.class), Long.MAX_VALUE);
  }


  @Override
  public <V> Enumerable<Map.Entry<E, V>> imapWithKeys(Object fun)
  {
    Function<Object, Object> f;
    try
    {
      f = kind(fun, Function.class);
    }
    catch (EnumeratingException e)
    {
      throw new IllegalArgumentException(e);
    }
    return lazy(ALL, x -> new Pair<>(x, f.apply(x)), Long.MAX_VALUE);
  }


  /**
   * Combines the elements with fun, seeded with the first element.
   * 
   * @return the result, or null if the collection is empty.
   */
  @Override
  public E inject(Object fun) throws EnumeratingException
  {
    return fold(false, null, fun);
  }


  @Override
  public E inject(E startVal, Object fun) throws EnumeratingException
  {
    return fold(true, startVal, fun);
  }


  @Override
  public Enumerable<E> ireject(Object fun) throws EnumeratingException
  {
    return lazy(predicate(fun).negate(), Function.identity(), Long.MAX_VALUE);
  }


  @Override
  public Enumerable<E> iselect(Object fun) throws EnumeratingException
  {
    return lazy(predicate(fun), Function.identity(), Long.MAX_VALUE);
  }


  /**
   * @throws IllegalArgumentException
   *           if count is negative.
   */
  @Override
  public Enumerable<E> itake(int count) throws EnumeratingException
  {
    if (count < 0)
      throw new IllegalArgumentException("negative count: " + count);
    return lazy(ALL, Function.identity(), count);
  }


  @Override
  public <T> FluentList<T> map(Object fun) throws EnumeratingException
  {
    return copy(this.<T> imap(fun));
  }


  @Override
  public <V> FluentList<Map.Entry<E, V>> mapWithKeys(Object fun)
  {
    return new Sequence<>(this.<V> imapWithKeys(fun));
  }


  /**
   * @return the largest element, or null if the collection is empty.
   */
  @Override
  public E max() throws EnumeratingException
  {
    return extreme(NATURAL, true);
  }


  @Override
  public E max(Object fun) throws EnumeratingException
  {
    return extreme(kind(fun, Comparator.class), true);
  }


  @Override
  public E maxBy(Object fun) throws EnumeratingException
  {
    return extreme(by(fun), true);
  }


  /**
   * @return the smallest element, or null if the collection is empty.
   */
  @Override
  public E min() throws EnumeratingException
  {
    return extreme(NATURAL, false);
  }


  @Override
  public E min(Object fun) throws EnumeratingException
  {
    return extreme(kind(fun, Comparator.class), false);
  }


  @Override
  public E minBy(Object fun) throws EnumeratingException
  {
    return extreme(by(fun), false);
  }


  @Override
  public boolean noneSatisfy(Object fun) throws EnumeratingException
  {
    return !anySatisfy(fun);
  }


  /**
   * Same as {@link #inject(Object)}.
   */
  @Override
  public E reduce(Object fun) throws EnumeratingException
  {
    return inject(fun);
  }


  @Override
  public E reduce(E startVal, Object fun) throws EnumeratingException
  {
    return inject(startVal, fun);
  }


  @Override
  public FluentList<E> reject(Object fun) throws EnumeratingException
  {
    return copy(ireject(fun));
  }


  @Override
  public FluentList<E> select(Object fun) throws EnumeratingException
  {
    return copy(iselect(fun));
  }


  /**
   * @return a new sorted list; this collection is left unchanged.
   */
  @Override
  public FluentList<E> sort()
  {
    Sequence<E> list = new Sequence<>(this);
    Collections.sort(list, null);
    return list;
  }


  /**
   * @return a new sorted list; this collection is left unchanged.
   */
  @Override
  public FluentList<E> sort(Object cmp) throws EnumeratingException
  {
    return sorted(kind(cmp, Comparator.class));
  }


  /**
   * @return a new sorted list; this collection is left unchanged.
   */
  @Override
  public FluentList<E> sortBy(Object fun) throws EnumeratingException
  {
    return sorted(by(fun));
  }


  @Override
  public FluentList<E> take(int count) throws EnumeratingException
  {
    return copy(itake(count));
  }


  @Override
  public FluentList<E> toList()
  {
    return new Sequence<>(this);
  }


  /**
   * @throws EnumeratingException
   *           also if the number of elements is odd.
   */
  @Override
  public <K, V> FluentMap<K, V> toMap() throws EnumeratingException
  {
    FluentList<E> all = copy(this);
    if (all.size() % 2 != 0)
      throw new EnumeratingException("odd number of elements: " + all.size());
    Dictionary<K, V> map = new Dictionary<>();
    for (int i = 0; i < all.size(); i += 2)
      map.put(FluentUtils.as(all.get(i)), FluentUtils.as(all.get(i + 1)));
    return map;
  }


  @Override
  public <V> FluentMap<E, V> toMapBy(Object mapElementsToKeys)
      throws EnumeratingException
  {
    Function<Object, Object> f = kind(mapElementsToKeys, Function.class);
    Dictionary<E, V> map = new Dictionary<>();
    for (Map.Entry<E, V> entry : copy(this.<V> imapWithKeys(f)))
      map.insert(entry);
    return map;
  }


  @Override
  public FluentSet<E> toSet()
  {
    return new ExtendedSet<>(this);
  }


  private E extreme(Comparator<Object> cmp, boolean max)
      throws EnumeratingException
  {
    try
    {
      Iterator<E> it = iterator();
      E best = it.hasNext() ? it.next() : null;
      while (it.hasNext())
      {
        E e = it.next();
        int c = cmp.compare(e, best);
        if (max ? c > 0 : c < 0)
          best = e;
      }
      return best;
    }
    catch (RuntimeException e)
    {
      throw new EnumeratingException(e);
    }
  }


  private E fold(boolean seeded, E start, Object fun)
      throws EnumeratingException
  {
    BiFunction<Object, Object, Object> f = kind(fun, BiFunction.class);
    try
    {
      Iterator<E> it = iterator();
      Object result = seeded || !it.hasNext() ? start : it.next();
      while (it.hasNext())
        result = f.apply(result, it.next());
      return FluentUtils.as(result);
    }
    catch (RuntimeException e)
    {
      throw new EnumeratingException(e);
    }
  }


  private <T> Enumerable<T> lazy(Predicate<Object> keep,
      Function<Object, Object> fun, long count)
  {
    return new Enumerator<T>((ExtendedIterable<T>) () -> new Lazy<T>(
        iterator(), keep, fun, count));
  }


  private FluentList<E> sorted(Comparator<Object> cmp)
      throws EnumeratingException
  {
    Sequence<E> list = copy(this);
    try
    {
      Collections.sort(list, cmp);
    }
    catch (RuntimeException e)
    {
      throw new EnumeratingException(e);
    }
    return list;
  }


  private static Comparator<Object> by(Object fun) throws EnumeratingException
  {
    Function<Object, Object> f = kind(fun, Function.class);
    return Comparator.comparing(f, NATURAL);
  }


  private static <T> Sequence<T> copy(Iterable<? extends T> items)
      throws EnumeratingException
  {
    try
    {
      return new Sequence<T>(items);
    }
    catch (RuntimeException e)
    {
      throw new EnumeratingException(e);
    }
  }


  private static <T> T first(Enumerable<T> items, T none)
      throws EnumeratingException
  {
    FluentList<T> first = items.take(1);
    return first.isEmpty() ? none : first.get(0);
  }


  /**
   * Checks that a function argument is of the given kind; with predicate(),
   * the one place where function arguments are dispatched.
   */
  private static <T> T kind(Object fun, Class<?> type)
      throws EnumeratingException
  {
    if (!type.isInstance(fun))
      throw new EnumeratingException("expected a " + type.getSimpleName()
          + " but got " + fun);
    return FluentUtils.as(fun);
  }


  private static Predicate<Object> predicate(Object fun)
      throws EnumeratingException
  {
    if (fun instanceof Predicate)
      return FluentUtils.as(fun);
    if (!(fun instanceof Function))
      throw new EnumeratingException("expected a Predicate or Function but got "
          + fun);
    Function<Object, Object> f = FluentUtils.as(fun);
    return x -> (Boolean) f.apply(x);
  }


  /**
   * Iterates the source lazily: skips the elements keep rejects, maps the
   * others with fun and stops after count elements.
   */
  private static final class Lazy<T> implements ExtendedIterator<T>
  {

    private final Iterator<?> source;

    private final Predicate<Object> keep;

    private final Function<Object, Object> fun;

    private long left;

    private Object next;

    private boolean ready;


    Lazy(Iterator<?> source, Predicate<Object> keep,
        Function<Object, Object> fun, long count)
    {
      this.source = source;
      this.keep = keep;
      this.fun = fun;
      this.left = count;
    }


    @Override
    public boolean hasNext()
    {
      while (!ready && left > 0 && source.hasNext())
      {
        next = source.next();
        ready = keep.test(next);
      }
      return ready;
    }


    @Override
    public T next()
    {
      if (!hasNext())
        throw new NoSuchElementException();
      ready = false;
      left--;
      return FluentUtils.as(fun.apply(next));
    }
  }

}
