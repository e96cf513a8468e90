package org.synerio.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * A FluentMap backed by a HashMap, not guaranteeing any iteration order.
 */
public class Dictionary<K, V> extends ForwardingFluentMap<K, V>
{
  private static final long serialVersionUID = 2L;


  public Dictionary()
  {
    super(new HashMap<K, V>());
  }


  /**
   * Constructor to create a Dictionary with the entries of another Map.
   * 
   * @param map
   *          The map whose entries are copied into the new Dictionary.
   * 
   */
  public Dictionary(Map<? extends K, ? extends V> map)
  {
    // Copies the entries into a new HashMap, so later changes to the given map do not show up in
    // this Dictionary, and changes here do not affect it.
    super(new HashMap<K, V>(map));
  }


}
