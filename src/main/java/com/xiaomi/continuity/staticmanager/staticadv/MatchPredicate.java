/*
 * One predicate class whose test depends on matchType. With 0 it asks
 * AdvertisingStaticConfigProcess.isProxyForPackage whether a ServiceStaticConfigProxy belongs to a
 * package name. With 1 it compares remoteDeviceId of two ResourceRecords. With any other value it
 * checks whether a TokenRecipient's binder is the same object as a ConnStatusInfo's token.
 */
package com.xiaomi.continuity.staticmanager.staticadv;

import android.text.TextUtils;

import app.resourcelock.ResourceRecord;

import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticConfigProxy;
import com.xiaomi.dist.connstatus.provider.ConnStatusProvider;

import java.util.function.Predicate;

/**
 * Raw Predicate, so test takes Object and casts by matchType. A tested value or operand of the
 * wrong type throws ClassCastException.
 */
public final class MatchPredicate implements Predicate {
    public final int matchType;
    public final Object operand;

    public MatchPredicate(Object operand, int matchType) {
        this.matchType = matchType;
        this.operand = operand;
    }

    @Override
    public final boolean test(Object tested) {
        Object operand = this.operand;
        switch (this.matchType) {
            case 0:
                return AdvertisingStaticConfigProcess.isProxyForPackage((ServiceStaticConfigProxy) tested, (String) operand);
            case 1:
                return TextUtils.equals(((ResourceRecord) tested).remoteDeviceId, ((ResourceRecord) operand).remoteDeviceId);
            default:
                ConnStatusProvider.TokenRecipient tokenRecipient = (ConnStatusProvider.TokenRecipient) tested;
                int i = ConnStatusProvider.NONE;
                // Uses reference identity, not equals, so only the very same token object matches.
                return ((ConnStatusProvider.ConnStatusInfo) operand).token == tokenRecipient.binder;
        }
    }
}
