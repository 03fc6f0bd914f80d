/*
 * Supplies the per-owner record array for computeIfAbsent in ApplyLists.addApplyRecord by
 * delegating to ApplyLists.newRecordArray, which ignores the owner.
 */
package com.xiaomi.continuity.ressupplier.model;

import android.util.SparseArray;

import com.xiaomi.continuity.resmanage.ResOwner;

import java.util.function.Function;

public final class RecordArrayFactory implements Function<ResOwner, SparseArray<ApplyLists.ApplyRecord>> {

    @Override
    public  final SparseArray<ApplyLists.ApplyRecord> apply(ResOwner resOwner) {
        return ApplyLists.newRecordArray(resOwner);
    }
}
