/*
 * Pairs an Action with its InvokeInfo and parcels both as nested parcelables, invokeInfo first and
 * action second; the creator reads them back in that same order.
 */
package com.lanvirel.common.device.invocation;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvirel.common.device.Action;

public class ActionInfo implements Parcelable {
    public static final Parcelable.Creator<ActionInfo> CREATOR = new Parcelable.Creator<ActionInfo>() {
        public ActionInfo createFromParcel(Parcel parcel) {
            ActionInfo actionInfo = new ActionInfo(0);
            actionInfo.invokeInfo = new InvokeInfo();
            // Replaces the InvokeInfo created just above. The action read next comes back null if
            // null was written, and the no-arg constructor also leaves action null.
            actionInfo.invokeInfo = (InvokeInfo) parcel.readParcelable(InvokeInfo.class.getClassLoader());
            actionInfo.action = (Action) parcel.readParcelable(Action.class.getClassLoader());
            return actionInfo;
        }

        public ActionInfo[] newArray(int i) {
            return new ActionInfo[i];
        }
    };
    public Action action;
    public InvokeInfo invokeInfo;

    public ActionInfo() {
        invokeInfo = new InvokeInfo();
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.invokeInfo, i);
        parcel.writeParcelable(this.action, i);
    }

    // Leaves the fields unset; used when reading from a parcel
    public ActionInfo(int i) {
    }
}
