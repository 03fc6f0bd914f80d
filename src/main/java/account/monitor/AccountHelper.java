/*
 * Lazily creates one shared AccountWatcher using double-checked locking. The volatile field lets
 * later callers skip the lock, and the second null check inside the lock stops two threads from
 * both constructing one. Only the first call's context is used.
 */
package account.monitor;

import android.content.Context;

public final class AccountHelper {
    /** 懒加载初始化 */
    public static volatile AccountWatcher instance = null;

    /** 静态锁对象 */
    public static final Object lock = new Object();

    public static AccountWatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AccountWatcher(context);
                }
            }
        }
        return instance;
    }
}
