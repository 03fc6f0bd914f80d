package com.xiaomi.continuity.infra;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

import java.util.function.Function;

/**
 * The platform's binding helper (jobs queued until the service connects, re-bound on death),
 * bound as the calling app's own user.
 */
public interface ServiceConnector<I extends IInterface> extends com.android.internal.infra.ServiceConnector<I> {

    class Impl<I extends IInterface> extends com.android.internal.infra.ServiceConnector.Impl<I>
            implements ServiceConnector<I> {
        public Impl(Context context, Intent intent, int bindingFlags, Function<IBinder, I> binderAsInterface) {
            super(context, intent, bindingFlags, context.getUserId(), binderAsInterface);
        }
    }
}
