/*
 * Tests ExtendedSet: duplicates collapse on construction, insert and delete chain on the same set,
 * membership checks take varargs or iterables, and the set algebra methods and their
 * operator-named aliases return new sets and leave the receiver as it was.
 */
package org.synerio.collections;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import org.junit.Test;

public class ExtendedSetTest
{

  @Test
  public void keepsDistinctElements()
  {
    // "a" is given twice but kept once, so the size is 2.
    ExtendedSet<String> set = new ExtendedSet<>("a", "b", "a");
    assertEquals(2, set.size());
    assertSame(set, set.insert("c").delete("a"));
    assertEquals(new ExtendedSet<>(asList("b", "c")), set);
    assertTrue(set.containsAll("b", "c") && set.containsAny("x", "c"));
    assertFalse(set.containsAny(asList("x", "a")));
    assertEquals(2, set.array(String.class).length);
  }


  @Test
  public void setAlgebraLeavesReceiverUnchanged()
  {
    ExtendedSet<Integer> set = new ExtendedSet<>(1, 2, 3);
    // The repeated 4 counts once; for example, the symmetric difference of {1,2,3} and {3,4} is
    // {1,2,4}.
    Iterable<Integer> other = asList(3, 4, 4);
    assertEquals(new ExtendedSet<>(1, 2, 3, 4), set.union(other));
    assertEquals(new ExtendedSet<>(3), set.intersect(other));
    assertEquals(new ExtendedSet<>(1, 2), set.difference(other));
    assertEquals(new ExtendedSet<>(1, 2, 4), set.symmetricDifference(other));
    assertEquals(set.union(other), set.or(other));
    assertEquals(set.intersect(other), set.and(other));
    assertEquals(set.difference(other), set.minus(other));
    assertEquals(set.symmetricDifference(other), set.xor(other));
    // After all eight operations the receiver still holds 1, 2 and 3.
    assertEquals(new ExtendedSet<>(1, 2, 3), set);
  }

}
