package tasks;

/** Ready-made task results. */
public final class TaskUtils {
    private TaskUtils() {
    }

    /** A task already complete with result. */
    public static TaskHolder complete(Object result) {
        TaskHolder holder = new TaskHolder();
        holder.setResult(result);
        return holder;
    }
}
