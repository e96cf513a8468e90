package org.synerio.collections;

import java.util.AbstractMap;

/**
 * An immutable key-value pair, the element type of an enumerated
 * {@link FluentMap}. Being a {@link java.util.Map.Entry}, it has the equals
 * and hashCode that Map.Entry specifies, and setValue throws
 * UnsupportedOperationException.
 * 
 * @param <K>
 *          the type of the key.
 * @param <V>
 *          the type of the value.
 */
public class Pair<K, V> extends AbstractMap.SimpleImmutableEntry<K, V>
{
  private static final long serialVersionUID = 1L;


  /**
   * @param key
   *          the key.
   * @param value
   *          the value.
   */
  public Pair(K key, V value)
  {
    super(key, value);
  }

}
