package buffer

import java.util.concurrent.atomic.AtomicReference

/** Pool of reusable segments, split into buckets picked by thread id. */
object SegmentPool {
    /** The maximum number of pooled bytes in one bucket. */
    private const val MAX_SIZE = 64 * 1024

    /** A sentinel segment that indicates the linked list of this bucket is being modified.  */
    @JvmField
    val LOCK = Segment(ByteArray(0), 0, 0, false)
    /**
     * Number of buckets, a power of two.
     */
    @JvmField
    val HASH_BUCKET_COUNT =
        Integer.highestOneBit(Runtime.getRuntime().availableProcessors() * 2 - 1)

    /**
     * With 4 processors there are highestOneBit(7) = 4 buckets. Each head is null when empty, LOCK
     * while taken, or else the top of a singly linked list.
     */
    @JvmField
    val hashBuckets = Array(HASH_BUCKET_COUNT) {
        AtomicReference<Segment?>()
    }

    /** Returns a new or reused segment. */
    @JvmStatic
    fun take(): Segment {
        // Masking works because the bucket count is a power of two: thread id 13 with 4 buckets
        // picks bucket 1.
        val hashBucket = (Thread.currentThread().id and (HASH_BUCKET_COUNT - 1L)).toInt()
        val hashBucketHead = hashBuckets[hashBucket]

        // Swapping in LOCK claims the bucket atomically; the next set() on the head releases it.
        val first = hashBucketHead.getAndSet(LOCK)

        if (first === LOCK) {
            // Another caller holds this bucket; allocate a new segment instead of waiting.
            return Segment()
        }

        if (first == null) {
            // The bucket is empty; unlock it again.
            hashBucketHead.set(null)
            return Segment()
        }

        // Make the following segment the new head, which also unlocks the bucket.
        hashBucketHead.set(first.next)
        // Detach the taken segment from the list.
        first.next = null
        // limit held the bucket's pooled byte total, so it is reset to make the segment empty.
        first.limit = 0
        return first
    }

    /** Returns this segment to its pool. */
    @JvmStatic
    fun recycle(segment: Segment) {
        // A segment still linked into a list must be popped first.
        require(segment.next == null)
        require(segment.prev == null)
        // Shared bytes may still be read through another segment, so they are not pooled.
        if (segment.shared) return
        val hashBucket = (Thread.currentThread().id and (HASH_BUCKET_COUNT - 1L)).toInt()
        val hashBucketHead = hashBuckets[hashBucket]
        val first = hashBucketHead.get()

        if (first === LOCK) {
            // The bucket is locked by take(); drop the segment.
            return
        }

        // The head's limit holds the number of bytes pooled in this bucket.
        val firstLimit  = first?.limit ?: 0
        if (firstLimit >= MAX_SIZE) {
            return  // Pool is full.
        }

        segment.next = first
        segment.pos = 0
        // The head records the running total: over a head at 8192, the new head stores 16384. Once
        // the head reaches MAX_SIZE, no more are added, so a bucket holds at most 8 segments.
        segment.limit = firstLimit + Segment.SIZE
        // The loop repeats only while the head still equals first; once it changes, the segment is
        // dropped.
        while (!hashBucketHead.compareAndSet(first, segment)) {
            // The head was changed by another caller; drop the segment.
            if (hashBucketHead.get() !== first) {
                segment.next = null
                break
            }
        }
    }
}
