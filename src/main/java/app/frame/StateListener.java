package app.frame;

/** Told of a DataSession's progress: a whole payload received, all frames sent. */
public interface StateListener {
    default void dataReceivedCallback(byte[] data) {
    }

    default void dataSendFinishCallback() {
    }
}
