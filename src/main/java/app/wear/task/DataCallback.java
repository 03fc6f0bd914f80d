/*
 * Generic single-method callback that receives one DATA value through deliver.
 */
package app.wear.task;

public interface DataCallback<DATA> {
    void deliver(DATA data);
}
