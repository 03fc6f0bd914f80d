package buffer

import kotlin.jvm.JvmField

/**
 * Holds one slice of bytes as data[pos until limit]; linked into circular lists through next and
 * prev.
 */
class Segment {
    /** Next segment in a linked or circularly-linked list. */
    @JvmField
    var next: Segment? = null

    /** Previous segment in a linked or circularly-linked list. */
    @JvmField
    var prev: Segment? = null

    /** Backing bytes of this segment. */
    @JvmField
    val data: ByteArray

    /** Index of the first readable byte in [data]. */
    @JvmField
    var pos: Int = 0

    /** Index of the first byte in [data] that is free for writing. */
    @JvmField
    var limit: Int = 0

    /** True if [data] is also used by another segment. */
    @JvmField
    var shared: Boolean

    /** True if this segment owns [data] and may append to it. */
    @JvmField
    val owner: Boolean

    constructor() {
        this.data = ByteArray(Segment.SIZE)
        this.owner = true
        this.shared = false
    }


    /**
     * Wraps an existing array without owning it, so writeTo refuses to use the result as a sink;
     * pos and limit are taken unchecked.
     */
    constructor(data: ByteArray, pos: Int, limit: Int, shared: Boolean) {
        this.data = data
        this.pos = pos
        this.limit = limit
        this.shared = shared
        this.owner = false
    }

    /**
     * Unlinks this segment and returns the segment that followed it, or null if it was the only one.
     */
    fun pop(): Segment? {
        // A segment whose next is itself is the only one in its circular list, so nothing follows
        // it.
        val result = if (next !== this) next else null
        prev!!.next = next
        next!!.prev = prev
        prev = null
        next = null
        return result
    }

    /**
     * Links [segment] in right after this one.  */
    fun push(segment: Segment) {
        // The list must already be linked: next must be non-null, or the !! throws.
        segment.prev = this
        segment.next = next
        next!!.prev = segment
        next = segment
    }

    /**
     * Returns a new segment that uses the same bytes. Marks this segment as shared.
     */
    fun sharedCopy(): Segment {
        // Both segments end up marked shared, so writeTo will not shift bytes of this array in
        // place.
        shared = true
        return Segment(data, pos, limit, true)
    }

    /**
     * Moves byteCount bytes from this segment into sink.
     */
    fun writeTo(sink: Segment, byteCount: Int) {
        check(sink.owner) { "only owner can write" }
        val limit = sink.limit + byteCount
        val sinkData = sink.data

        // Too little room after limit, so the readable bytes move to index 0 first. Example: pos
        // 5000, limit 8000, byteCount 3000 gives 11000 > 8192; after the shift the bytes span
        // 0..3000 and the write ends at 6000.
        if (limit > Segment.SIZE) {
            // Shifting would move bytes that another segment still reads.
            if (sink.shared) throw IllegalArgumentException()
            val sinkPos = sink.pos
            // Even after the shift the bytes would not fit.
            if (limit - sinkPos > Segment.SIZE) throw IllegalArgumentException()
            sinkData.copyInto(sinkData, 0, sinkPos, sink.limit)
            sink.limit -= sink.pos
            sink.pos = 0
        }

        // Reads from pos without checking against limit; callers pass at most limit - pos.
        this.data.copyInto(sinkData, sink.limit, this.pos, this.pos + byteCount)
        sink.limit += byteCount
        this.pos += byteCount
    }

    companion object {
        /** Size in bytes of the array an owning segment allocates. */
        const val SIZE = 8192
    }

}
