/*
 * Matches a value found in either list, checking firstList first and skipping secondList on a hit.
 * Both lists are kept by reference, not copied.
 */
package app.lock;

import java.util.List;
import java.util.function.Predicate;

public final class ContainsAnyPredicate implements Predicate {
  public final List firstList;
  public final List secondList;

  public ContainsAnyPredicate(List firstList, List secondList) {
    this.firstList = firstList;
    this.secondList = secondList;
  }

  @Override
  public final boolean test(Object value) {
    return firstList.contains(value) || secondList.contains(value);
  }
}
