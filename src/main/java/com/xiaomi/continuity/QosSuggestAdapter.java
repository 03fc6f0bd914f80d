/*
 * Implements IQosSuggest by passing the biz string and dev Bundle straight to
 * ServiceManager.chooseBizBestMediumBundle and returning its Bundle unchanged.
 */
package com.xiaomi.continuity;

import android.os.Bundle;

import com.xiaomi.continuity.qos.suggest.IQosSuggest;

public final class QosSuggestAdapter implements IQosSuggest {
    @Override
    public final Bundle ChooseBizBestMedium(String biz, Bundle dev) {
        return ContinuityConnectionManagerService.ServiceManager.chooseBizBestMediumBundle(biz, dev);
    }
}
