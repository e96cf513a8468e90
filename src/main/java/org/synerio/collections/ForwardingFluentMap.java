package org.synerio.collections;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.synerio.iterators.ExtendedIterator;

/**
 * A {@link FluentMap} that forwards the {@link Map} methods to a backing map
 * and adds the fluent methods on top of them. Enumerating it yields a
 * {@link Pair} for each entry; entrySet(), keySet() and keys() are views
 * backed by the map, as the Map contract expects.
 * 
 * @param <K>
 *          the type of the keys.
 * @param <V>
 *          the type of the values.
 */
public class ForwardingFluentMap<K, V> extends AbstractEnumerable<Pair<K, V>>
    implements FluentMap<K, V>, Serializable
{
  private static final long serialVersionUID = 1L;

  private final Map<K, V> delegate;


  /**
   * @param delegate
   *          the map that backs this one.
   */
  protected ForwardingFluentMap(Map<K, V> delegate)
  {
    this.delegate = Objects.requireNonNull(delegate, "delegate");
  }


  /**
   * @return a new list of the values.
   */
  @Override
  public FluentList<V> allValues()
  {
    return new Sequence<>(delegate.values());
  }


  @Override
  public void clear()
  {
    delegate.clear();
  }


  @Override
  public boolean containsKey(Object key)
  {
    return delegate.containsKey(key);
  }


  @Override
  public boolean containsValue(Object value)
  {
    return delegate.containsValue(value);
  }


  @Override
  public FluentSet<Entry<K, V>> entrySet()
  {
    return new ForwardingFluentSet<>(delegate.entrySet());
  }


  @Override
  public boolean equals(Object o)
  {
    return o == this || delegate.equals(o);
  }


  @Override
  public V get(Object key)
  {
    return delegate.get(key);
  }


  @Override
  public int hashCode()
  {
    return delegate.hashCode();
  }


  @Override
  public FluentMap<K, V> insert(Entry<? extends K, ? extends V> pair)
  {
    delegate.put(pair.getKey(), pair.getValue());
    return this;
  }


  @Override
  public FluentMap<K, V> insert(Map<? extends K, ? extends V> insertMe)
  {
    delegate.putAll(insertMe);
    return this;
  }


  @Override
  public boolean isEmpty()
  {
    return delegate.isEmpty();
  }


  /**
   * @return an iterator yielding a {@link Pair} for each entry; remove()
   *         removes the entry from the map.
   */
  @Override
  public ExtendedIterator<Pair<K, V>> iterator()
  {
    Iterator<Entry<K, V>> it = delegate.entrySet().iterator();
    return new ExtendedIterator<Pair<K, V>>()
    {

      @Override
      public boolean hasNext()
      {
        return it.hasNext();
      }


      @Override
      public Pair<K, V> next()
      {
        Entry<K, V> e = it.next();
        return new Pair<>(e.getKey(), e.getValue());
      }


      @Override
      public void remove()
      {
        it.remove();
      }
    };
  }


  @Override
  public FluentSet<K> keySet()
  {
    return new ForwardingFluentSet<>(delegate.keySet());
  }


  @Override
  public FluentSet<K> keys()
  {
    return keySet();
  }


  @Override
  public V put(K key, V value)
  {
    return delegate.put(key, value);
  }


  @Override
  public void putAll(Map<? extends K, ? extends V> m)
  {
    delegate.putAll(m);
  }


  @Override
  public FluentMap<K, V> putAt(K key, V value)
  {
    delegate.put(key, value);
    return this;
  }


  @Override
  public V remove(Object key)
  {
    return delegate.remove(key);
  }


  @Override
  public int size()
  {
    return delegate.size();
  }


  @Override
  public String toString()
  {
    return delegate.toString();
  }


  @Override
  public Collection<V> values()
  {
    return delegate.values();
  }


  /**
   * @return a new list of the values for the given keys, null for a missing
   *         key.
   */
  @Override
  public FluentList<V> valuesAt(Iterable<? extends K> keys)
  {
    Sequence<V> values = new Sequence<>();
    for (K key : keys)
      values.add(delegate.get(key));
    return values;
  }


  @Override
  public FluentList<V> valuesAt(K... keys)
  {
    return valuesAt(Arrays.asList(keys));
  }

}
