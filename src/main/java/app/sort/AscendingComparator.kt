/*
 * A natural-order comparator whose reversed() returns the shared DescendingComparator instead of a
 * new wrapper.
 */
package app.sort

object AscendingComparator : Comparator<Comparable<Any>> {

    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return a.compareTo(b)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return DescendingComparator
    }
}
