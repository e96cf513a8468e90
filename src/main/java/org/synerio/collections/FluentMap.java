package org.synerio.collections;

import java.util.Map;

/**
 * Enumerating a FluentMap yields Pair values, not the Map.Entry objects that entrySet() returns.
 * Functions passed to Enumerable methods therefore receive Pair arguments.
 */
public interface FluentMap<K, V> extends Enumerable<Pair<K, V>>, Map<K, V>
{

  public abstract FluentList<V> allValues();


  public abstract FluentSet<Entry<K, V>> entrySet();


  public abstract FluentMap<K, V> insert(Entry<? extends K, ? extends V> pair);


  /**
   * Inserts all entries of insertMe into "this" Map.
   * 
   * @param insertMe
   *          - the map to be inserted.
   * @return the resulting map.
   */
  public abstract FluentMap<K, V> insert(Map<? extends K, ? extends V> insertMe);


  /**
   * @return the keys of this map.
   */
  public abstract FluentSet<K> keySet();


  /**
   * @return the keys of this map.
   */
  public abstract FluentSet<K> keys();


  /**
   * Unlike Map.put, which returns the previous value, putAt returns the map, so calls can be
   * chained.
   */
  public abstract FluentMap<K, V> putAt(K key, V value);


  public abstract FluentList<V> valuesAt(Iterable<? extends K> keys);


  public abstract FluentList<V> valuesAt(K... keys);

}
