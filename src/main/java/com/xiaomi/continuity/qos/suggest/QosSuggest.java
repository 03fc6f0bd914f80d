package com.xiaomi.continuity.qos.suggest;

import android.os.Bundle;

/**
 * The process-wide suggester: forwards to the implementation set last, and answers null while
 * none is set.
 */
public final class QosSuggest implements IQosSuggest {
    private static final QosSuggest INST = new QosSuggest();

    private volatile IQosSuggest mImpl;

    public static QosSuggest getInst() {
        return INST;
    }

    public void setImpl(IQosSuggest impl) {
        mImpl = impl;
    }

    @Override
    public Bundle ChooseBizBestMedium(String biz, Bundle dev) {
        IQosSuggest impl = mImpl;
        return impl == null ? null : impl.ChooseBizBestMedium(biz, dev);
    }
}
