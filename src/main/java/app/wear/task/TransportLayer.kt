package app.wear.task

/** The transport under a wear task queue: cancelTimeout drops the pending command timeout. */
interface TransportLayer {
    fun cancelTimeout()
}
