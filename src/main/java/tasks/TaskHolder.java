package tasks;

/** The result of a background task once it is set; waiters are woken then. */
public final class TaskHolder {
    public Object result;
    public boolean complete;

    public synchronized void setResult(Object result) {
        this.result = result;
        this.complete = true;
        notifyAll();
    }
}
