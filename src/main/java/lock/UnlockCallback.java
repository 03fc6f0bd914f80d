/*
 * Listener that answers a boolean for an identify and tag, and receives granted and denied
 * notices.
 */
package lock;

public interface UnlockCallback {
    boolean onAcceptUnlock(String identify, String tag);
    void onGranted(String identify);
    void onDenied(String identify);
}
