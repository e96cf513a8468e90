/*
 * Tests Enumerator over any Iterable: eager methods such as count, maxBy and sort, and lazy
 * i-prefixed methods that do their work only when their result is iterated. It also checks how
 * failures surface: wrapped in EnumeratingException for Enumerator's own methods and raw through
 * plain iteration.
 */
package org.synerio.collections;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.junit.Test;

public class EnumeratorTest
{

  @Test
  public void enumeratesPlainList() throws EnumeratingException
  {
    Enumerator<String> en = new Enumerator<>(asList("bb", "a", "ccc"));
    assertEquals(3, en.count());
    // The cast picks the Function overload of maxBy; "ccc" has the greatest length, 3.
    assertEquals("ccc", en.maxBy((Function<String, Integer>) String::length));
    assertEquals(asList("a", "bb", "ccc"), en.sort());
  }


  @Test
  public void lazyMethodsComputeOnIteration() throws EnumeratingException
  {
    List<Integer> source = new ArrayList<>(asList(1, 2));
    List<Integer> seen = new ArrayList<>();
    Enumerable<Integer> doubled = new Enumerator<>(source).imap(
        (Function<Integer, Integer>) n -> {
          seen.add(n);
          return n * 2;
        });
    Enumerable<Integer> big = new Enumerator<>(source).iselect(
        (Predicate<Integer>) n -> n > 1);
    // Neither lazy view has called its function yet.
    assertTrue(seen.isEmpty());
    // The element added after imap and iselect is still seen, so lazy views read the source when
    // they are iterated.
    source.add(3);
    assertEquals(asList(2, 4, 6), doubled.toList());
    // The mapping function ran once per element, during the single toList.
    assertEquals(asList(1, 2, 3), seen);
    assertEquals(asList(2, 3), big.toList());
    // An endless source: itake(2) stops after two items, and ireject filters lazily so take(2)
    // ends on 0 and 2.
    Iterable<Integer> endless = () -> Stream.iterate(0, n -> n + 1).iterator();
    assertEquals(asList(0, 1), new Enumerator<>(endless).itake(2).toList());
    assertEquals(asList(0, 2), new Enumerator<>(endless).ireject(
        (Predicate<Integer>) n -> n % 2 != 0).take(2));
  }


  @Test
  public void lazyFailuresAreWrappedWhenConsumed() throws EnumeratingException
  {
    Function<Integer, Integer> inverse = n -> 1 / n;
    Enumerable<Integer> lazy = new Enumerator<>(asList(1, 0)).imap(inverse);
    // count wraps the division-by-zero in EnumeratingException with the ArithmeticException as its
    // cause, while forEach lets the raw exception through.
    EnumeratingException e = assertThrows(EnumeratingException.class,
        () -> lazy.count());
    assertTrue(e.getCause() instanceof ArithmeticException);
    assertThrows(ArithmeticException.class, () -> lazy.forEach(n -> {}));
    Enumerator<Integer> en = new Enumerator<>(asList(1));
    // A non-function argument to imap fails with EnumeratingException, and an int to imapWithKeys
    // with IllegalArgumentException.
    assertThrows(EnumeratingException.class, () -> en.imap("not a function"));
    assertThrows(IllegalArgumentException.class, () -> en.imapWithKeys(1));
  }

}
