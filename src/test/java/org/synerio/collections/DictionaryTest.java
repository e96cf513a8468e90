/*
 * Checks Dictionary: its chaining put and insert methods, its view as a set of pairs, lookups of
 * several keys, folding of its values, and key and entry sets that write through to the
 * dictionary.
 */
package org.synerio.collections;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.AbstractMap.SimpleEntry;
import java.util.Collections;
import java.util.function.BiFunction;

import org.junit.Test;

public class DictionaryTest
{

  @Test
  public void putsAndEnumeratesPairs() throws EnumeratingException
  {
    Dictionary<String, Integer> dict = new Dictionary<>();
    // putAt, insert of a Pair and insert of a Map each return the same dictionary, so calls chain.
    assertSame(dict, dict.putAt("a", 1).insert(new Pair<>("b", 2)).insert(
        Collections.singletonMap("c", 3)));
    assertEquals(new ExtendedSet<>(new Pair<>("a", 1), new Pair<>("b", 2),
        new Pair<>("c", 3)), dict.toSet());
    // valuesAt keeps the order of the keys asked for and gives null for the missing "z".
    assertEquals(asList(2, null), dict.valuesAt("b", "z"));
    // inject folds the values with Integer::sum: 1 + 2 + 3 = 6.
    assertEquals(Integer.valueOf(6), dict.allValues().inject(
        (BiFunction<Integer, Integer, Integer>) Integer::sum));
    assertEquals(new ExtendedSet<>("a", "b", "c"), dict.keys());
  }


  @Test
  public void keySetAndEntrySetAreViews()
  {
    Dictionary<String, Integer> dict = new Dictionary<>(Collections
        .singletonMap("a", 1));
    assertTrue(dict.entrySet().contains(new SimpleEntry<>("a", 1)));
    // A Pair hashes like a Map.Entry with the same key and value, so pairs and entries agree in
    // hashed sets.
    assertEquals(new SimpleEntry<>("a", 1).hashCode(), new Pair<>("a", 1)
        .hashCode());
    // Removing a key through keySet removes it from the dictionary itself.
    dict.keySet().remove("a");
    assertTrue(dict.isEmpty());
    dict.put("b", 2);
    assertEquals(new ExtendedSet<>("b"), dict.keySet());
  }

}
