package com.xiaomi.continuity.staticmanager.staticadv;

import android.text.TextUtils;

import app.resourcelock.ResourceRecord;

import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticConfigProxy;
import com.xiaomi.dist.connstatus.provider.ConnStatusProvider;

import java.util.function.Predicate;

/**
 * Three comparisons share one predicate class, chosen by matchType. The tested object and operand
 * are cast per case, so pairing the wrong types throws ClassCastException.
 */
public final class MatchPredicate implements Predicate {
    public final int matchType;
    public final Object operand;

    public MatchPredicate(Object obj, int i) {
        this.matchType = i;
        this.operand = obj;
    }

    @Override
    public final boolean test(Object obj) {
        Object obj2 = this.operand;
        switch (this.matchType) {
            // 0: the proxy belongs to the package named by operand.
            case 0:
                return AdvertisingStaticConfigProcess.isProxyForPackage((ServiceStaticConfigProxy) obj, (String) obj2);
            // 1: records match on remoteDeviceId. TextUtils.equals treats two nulls as equal.
            case 1:
                return TextUtils.equals(((ResourceRecord) obj).remoteDeviceId, ((ResourceRecord) obj2).remoteDeviceId);
            default:
                ConnStatusProvider.TokenRecipient tokenRecipient = (ConnStatusProvider.TokenRecipient) obj;
                int i = ConnStatusProvider.NONE;
                // Any other matchType compares by reference: the status token must be the very
                // binder object of the recipient.
                return ((ConnStatusProvider.ConnStatusInfo) obj2).token == tokenRecipient.binder;
        }
    }
}
