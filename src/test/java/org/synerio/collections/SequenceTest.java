/*
 * Tests Sequence, a list with enumeration methods. Selecting, mapping, sorting and folding return
 * new results and leave the receiver unchanged. Ordering and searching work by natural order,
 * comparator or key, and nested lists flatten. Empty sequences give null or a default, failures
 * are wrapped as EnumeratingException, and sub-lists check their bounds. The static function
 * constants are typed so each call picks the intended overload.
 */
package org.synerio.collections;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.Comparator;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

import org.junit.Test;

public class SequenceTest
{
  private static final Predicate<Integer> ODD = n -> n % 2 != 0;

  private static final Function<Integer, Integer> SQUARE = n -> n * n;

  private static final BiFunction<Integer, Integer, Integer> SUM = Integer::sum;

  // Typed Object so that sort(Object) is chosen, not List.sort(Comparator).
  private static final Object DESC = Comparator.<Integer> reverseOrder();


  @Test
  public void selectsMapsSortsAndInjects() throws EnumeratingException
  {
    Sequence<Integer> seq = new Sequence<>(3, 1, 4);
    // select keeps the original order of the odd elements.
    assertEquals(asList(3, 1), seq.select(ODD));
    assertEquals(asList(9, 1, 16), seq.map(SQUARE));
    assertEquals(asList(1, 3, 4), seq.sort());
    assertEquals(asList(4, 3, 1), seq.sort(DESC));
    // None of the calls above changed seq.
    assertEquals(asList(3, 1, 4), seq);
    // inject folds from the first element, 3 + 1 + 4 = 8, and reduce starts from 10, giving 18.
    assertEquals(Integer.valueOf(8), seq.inject(SUM));
    assertEquals(Integer.valueOf(18), seq.reduce(10, SUM));
    // insert appends 1 and 5, giving [3,1,4,1,5], and delete(1) removes both 1s, leaving [3,4,5].
    assertSame(seq, seq.insert(1, 5).delete(1));
    assertEquals(asList(3, 4, 5), seq);
  }


  @Test
  public void ordersDetectsAndFlattens() throws EnumeratingException
  {
    Sequence<Integer> seq = new Sequence<>(3, -5, 4);
    Function<Integer, Integer> abs = Math::abs;
    assertEquals(Integer.valueOf(4), seq.max());
    // Under the reversed comparator the largest is the smallest value, -5.
    assertEquals(Integer.valueOf(-5), seq.max(DESC));
    // Measured by absolute value, -5 (5) is largest and 3 is smallest.
    assertEquals(Integer.valueOf(-5), seq.maxBy(abs));
    assertEquals(Integer.valueOf(3), seq.minBy(abs));
    // Sorting by absolute value gives the order 3, 4, 5, so -5 comes last.
    assertEquals(asList(3, 4, -5), seq.sortBy(abs));
    // exists accepts either a value or a predicate.
    assertTrue(seq.exists(4) && seq.exists(ODD) && !seq.exists(7));
    assertEquals(Integer.valueOf(-5), seq.detect((Function<Integer, Boolean>) n
        -> n < 0));
    assertEquals(asList(3, -5), seq.take(2));
    // Taking more than the size returns all elements.
    assertEquals(seq, seq.take(9));
    Sequence<Object> nested = new Sequence<>(1, asList(2, asList(3)), "x");
    // flatten unpacks nested lists at every depth and keeps their order.
    assertEquals(asList(1, 2, 3, "x"), nested.flatten());
  }


  @Test
  public void emptyGivesNullOrDefault() throws EnumeratingException
  {
    Sequence<Integer> empty = new Sequence<>();
    // On an empty sequence inject and reduce give null, and inject with a start value gives that
    // value.
    assertNull(empty.inject(SUM));
    assertNull(empty.reduce(SUM));
    assertEquals(Integer.valueOf(7), empty.inject(7, SUM));
    assertNull(empty.any());
    assertNull(empty.max());
    assertNull(empty.minBy(SQUARE));
    assertNull(empty.detect(ODD));
    assertEquals(Integer.valueOf(0), empty.detectIfNone(ODD, 0));
    // Both are true for an empty sequence, as no element breaks either condition.
    assertTrue(empty.allSatisfy(ODD) && empty.noneSatisfy(ODD));
    assertTrue(empty.toMap().isEmpty());
  }


  @Test
  public void failuresAreEnumeratingExceptions() throws EnumeratingException
  {
    Sequence<Integer> seq = new Sequence<>(1, 0);
    Function<Integer, Integer> inverse = n -> 1 / n;
    // 1 / 0 throws, and map wraps it with the ArithmeticException as its cause.
    EnumeratingException e = assertThrows(EnumeratingException.class,
        () -> seq.map(inverse));
    assertTrue(e.getCause() instanceof ArithmeticException);
    // Passing a predicate where a function is expected, or the reverse, also fails as
    // EnumeratingException.
    assertThrows(EnumeratingException.class, () -> seq.map(ODD));
    assertThrows(EnumeratingException.class, () -> seq.select(SQUARE));
    assertThrows(EnumeratingException.class, () -> seq.inject(SQUARE));
    // 1 and "a" cannot be compared, so max fails.
    assertThrows(EnumeratingException.class, () -> new Sequence<Object>(1, "a")
        .max());
    // toMap reads the elements as alternating keys and values, so an odd count fails, while "k", 1
    // gives {k=1}.
    assertThrows(EnumeratingException.class, () -> new Sequence<>("k", 1, "j")
        .toMap());
    assertEquals(new Dictionary<>().putAt("k", 1), new Sequence<Object>("k", 1)
        .toMap());
    // toMapBy pairs each element with its SQUARE; for 1 and 0 the squares equal the elements.
    assertEquals(new Dictionary<>().putAt(0, 0).putAt(1, 1), seq
        .toMapBy(SQUARE));
  }


  @Test
  public void subListsCheckBounds()
  {
    Sequence<Integer> seq = new Sequence<>(1, 2, 3);
    assertEquals(asList(2, 3), seq.subList(1));
    // subList(start) allows a start equal to the size and returns an empty list.
    assertEquals(asList(), seq.subList(3));
    assertEquals(asList(2), seq.subList(1, 2));
    // subListTo includes its end index, so subListTo(1) gives indices 0 and 1.
    assertEquals(asList(1, 2), seq.subListTo(1));
    // A sub-list writes through to the sequence, so setting its first item changes seq.
    seq.subListTo(0).set(0, 9);
    assertEquals(asList(9, 2, 3), seq);
    // Starts past the size or below zero, an end before the start, and an end at the size for
    // subListTo all throw IndexOutOfBoundsException.
    assertThrows(IndexOutOfBoundsException.class, () -> seq.subList(4));
    assertThrows(IndexOutOfBoundsException.class, () -> seq.subList(-1));
    assertThrows(IndexOutOfBoundsException.class, () -> seq.subList(2, 1));
    assertThrows(IndexOutOfBoundsException.class, () -> seq.subListTo(3));
    assertThrows(IndexOutOfBoundsException.class, () -> seq.subListTo(-1));
  }

}
