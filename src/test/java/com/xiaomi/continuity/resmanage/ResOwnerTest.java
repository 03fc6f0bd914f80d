package com.xiaomi.continuity.resmanage;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Resource owners as keys of the owner maps: an owner that equals a stored one finds it. */
@RunWith(RobolectricTestRunner.class)
public class ResOwnerTest {

    @Test
    public void equalOwnersFindEachOtherInConflictList() {
        ResSupplier.ConflictList conflicts = new ResSupplier.ConflictList();
        conflicts.add(new ResOwner(7, "biz", "com.a"));

        // same tag and package, another id
        assertTrue(conflicts.contains(new ResOwner(8, "biz", "com.a")));
        // same id and tag, another package
        assertTrue(conflicts.contains(new ResOwner(7, "biz", "com.b")));
    }
}
