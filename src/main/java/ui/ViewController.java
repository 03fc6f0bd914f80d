package ui;

/** The view part a floating activity's delegate holds: redrawn when its data changes (ConnectLostConsumer). */
public interface ViewController {
    void refresh();
}
