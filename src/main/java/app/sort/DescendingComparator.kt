/*
 * Compares in reverse natural order by swapping its arguments, so reversed() can simply return
 * AscendingComparator.
 */
package app.sort

internal object DescendingComparator : Comparator<Comparable<Any>> {

    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return b.compareTo(a)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return AscendingComparator
    }
}
