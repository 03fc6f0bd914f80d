/*
 * Provides one shared executor with a single worker thread and an unbounded queue, so submitted
 * tasks run one at a time in submission order.
 */
package com.xiaomi.continuity.networking;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetWorkingDispatchExecutor {

    private static final ThreadPoolExecutor dispatchExecutor =
            new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingDeque<>());

    public static ThreadPoolExecutor getDispatchExecutor() {
        return dispatchExecutor;
    }

}
