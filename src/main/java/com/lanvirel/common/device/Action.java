/*
 * Holds a device action's name, type, urn, description and argument list, and carries it across
 * Android parcels. The creator reads the four strings and then the argument list in the order
 * writeToParcel writes them, so the two methods must change together. clone returns a copy with a
 * new argument list filled with clones of each Argument, so editing the copy's list leaves the
 * original's list untouched.
 */
package com.lanvirel.common.device;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

public class Action implements Parcelable, Cloneable {
    public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
        public Action createFromParcel(Parcel parcel) {
            // Built with the int constructor, so every field is assigned here; the empty list set
            // first is then replaced by the list read from the parcel.
            Action action = new Action(0);
            action.arguments = new ArrayList();
            action.name = parcel.readString();
            action.type = parcel.readString();
            action.urn = parcel.readString();
            action.description = parcel.readString();
            action.arguments = parcel.createTypedArrayList(Argument.CREATOR);
            return action;
        }

        public Action[] newArray(int i) {
            return new Action[i];
        }
    };
    public String description;
    public String name;
    public ArrayList<Argument> arguments;
    public String type;
    public String urn;

    public Action() {
        arguments = new ArrayList<>();
    }

    public final int describeContents() {
        return 0;
    }

    /**
     * If super.clone throws CloneNotSupportedException, the trace is printed and null is returned.
     * Because Action implements Cloneable, Object.clone does not throw for it.
     */
    public final Object clone() {
        Action action = null;
        try {
            action = (Action) super.clone();
            ArrayList arrayList = new ArrayList();
            Iterator it = this.arguments.iterator();
            while (it.hasNext()) {
                arrayList.add((Argument) ((Argument) it.next()).clone());
            }
            action.arguments = arrayList;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return action;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeString(this.type);
        parcel.writeString(this.urn);
        parcel.writeString(this.description);
        // Written last, to match the createTypedArrayList read that ends createFromParcel.
        parcel.writeTypedList(this.arguments);
    }

    // Leaves the fields unset; used when reading from a parcel
    public Action(int i) {
    }
}
