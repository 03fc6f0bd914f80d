/*
 * A read-only list over an enum's values array that uses each constant's ordinal as its index.
 * This makes contains and indexOf constant-time identity checks instead of scans. Serialization
 * goes through EnumEntriesSerializationProxy.
 */
package app.enums

import java.io.Serializable
import kotlin.enums.EnumEntries
import kotlin.enums.EnumEntriesSerializationProxy

@SinceKotlin("1.8")
internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) : AbstractList<T>(), EnumEntries<T>, Serializable {
    override val size: Int
        get() = entries.size

    override fun contains(element: T): Boolean {
        // Check by identity
        @Suppress("USELESS_CAST")
        return (element as Enum<*>).ordinal.let { it in entries.indices && entries[it] === element }
    }

    override fun get(index: Int): T {
        // getOrNull is null for a negative or too-large index, which is turned into an exception
        // that states the size.
        entries.getOrNull(index) ?: throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        return entries[index]
    }

    override fun indexOf(element: T): Int {
        @Suppress("USELESS_CAST")
        val ordinal = (element as Enum<*>).ordinal
        return if (entries.getOrNull(ordinal) === element) ordinal else -1
    }

    /**
     * Each constant appears in the array at most once, so its last index is the same as its first.
     */
    override fun lastIndexOf(element: T): Int = indexOf(element)

    private fun writeReplace(): Any = EnumEntriesSerializationProxy(entries)
}
