/*
 * Wraps another IQosSuggest and installs the wrapper into the QosSuggest singleton through init.
 * Medium choices pass through untouched. Only results with no medium get their error code
 * translated from the native range to the Java range.
 */
package com.xiaomi.continuity.ressupplier;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.qos.suggest.IQosSuggest;
import com.xiaomi.continuity.qos.suggest.QosSuggest;

public class LinkQosSuggest implements IQosSuggest {
    static private final String TAG = "lyra-res-suggest";

    private final IQosSuggest imp;

    public LinkQosSuggest(IQosSuggest imp) {
        this.imp = imp;
    }

    public static void init(@NonNull IQosSuggest imp) {
        QosSuggest.getInst().setImpl(new LinkQosSuggest(imp));
    }

    private static final int NATIVE_ERR_QOS_MAX = 37100;
    private static final int NATIVE_ERR_QOS_UNKNOW = 37001;
    /**
     * Zero stays zero, and codes 37001 to 37099 gain 3663000, so 37005 becomes 3700005. Anything
     * else becomes 3700001, which is also where 37001 lands.
     */
    private int nativeErrorToJavaError(int nativeErrCode) {
        int javaErrCode;

        if (nativeErrCode == 0) {
            javaErrCode = 0;
        } else if (nativeErrCode >= 37001 && nativeErrCode < 37100) {
            javaErrCode = nativeErrCode + 3663000;
        } else {
            javaErrCode = 3700001;
        }

        return javaErrCode;
    }
    @Override
    public Bundle ChooseBizBestMedium(String deviceId, Bundle profile) {
        Bundle resultBundle = imp.ChooseBizBestMedium(deviceId, profile);
        int medium_type = resultBundle.getInt("key_medium_type");
        if (medium_type != 0) {
            return resultBundle;
        }
        // Bundle.getInt yields 0 for a missing key, which maps to 0; the bundle returned by the
        // delegate is changed in place.
        int nativeErrCode = resultBundle.getInt("key_err_code");
        int errCode = nativeErrorToJavaError(nativeErrCode);
        resultBundle.putInt("key_err_code", errCode);
        Log.i(TAG, "ChooseBizBestMedium medium + " + resultBundle.getInt("key_medium_type")
                + " error:" + nativeErrCode + " deviceId:" + deviceId
                + " profile=" + profile);
        return resultBundle;
    }
}
