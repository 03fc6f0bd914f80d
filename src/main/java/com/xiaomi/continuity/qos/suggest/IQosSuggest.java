package com.xiaomi.continuity.qos.suggest;

import android.os.Bundle;

/**
 * Chooses the best medium for a business ability and a device.
 */
public interface IQosSuggest {
    Bundle ChooseBizBestMedium(String biz, Bundle dev);
}
