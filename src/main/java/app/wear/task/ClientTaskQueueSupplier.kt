/*
 * Hands out a new channel from the wrapped TaskQueueV2 on each invocation.
 */
package app.wear.task

internal class ClientTaskQueueSupplier(val taskQueue: TaskQueueV2) : () -> Any? {
    override fun invoke(): Any? {
        return taskQueue.createChannel()
    }

}
