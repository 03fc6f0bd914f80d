/*
 * Wraps one object for two uses: apply() runs it as a Runnable and writeToParcelInner writes it as
 * a TopicConfig, so each call casts and throws ClassCastException if the object has the other
 * type.
 */
package com.xiaomi.continuity.messagecenter;

import android.os.Parcel;

import com.xiaomi.continuity.util.CommonParcelable;
import com.xiaomi.resourcemanager.lock.base.utils.Sugar;

public final class ParcelableTaskWrapper implements CommonParcelable, Sugar.FuncV {
    public final Object wrapped;

    public ParcelableTaskWrapper(Object wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void apply() {
        ((Runnable) wrapped).run();
    }

    @Override
    public void writeToParcelInner(Parcel dest, int flags) {
        TopicConfig.writeFields((TopicConfig) wrapped, dest, flags);
    }
}
