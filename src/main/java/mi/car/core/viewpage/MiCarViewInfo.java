/*
 * Describes one view within a page: its id, parent id, operation flags, component type, progress
 * range, check, enable and select state, and a text list. It nests a MiCarViewDescription. It
 * crosses processes as a Parcelable, and CREATOR must read fields in the order writeToParcel
 * writes them. toString decodes the operation bit set and the component type into readable names
 * for logging, then appends the nested description's own dump.
 */
package mi.car.core.viewpage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import startup.StartupFlags;

public class MiCarViewInfo implements Parcelable {
    public int viewId;
    /**
     * Defaults to -1. CREATOR presets it again, but the value from the parcel always replaces it.
     */
    public int parentId = -1;
    /**
     * A bit set; getOperationName shows which bits have names.
     */
    public int operation;

    public MiCarViewDescription description;

    /**
     * Kept apart from the nested description's own componentType field; each class parcels its
     * own.
     */
    public int componentType;
    public int currentProgress;
    public int totalProgress;

    public ArrayList<String> textList = new ArrayList();
    public int minProgress;
    public boolean checked;
    public boolean enabled = true;
    public boolean selected = false;

    public MiCarViewInfo() {
    }

    // Used by CREATOR.
    public MiCarViewInfo(int i) {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        // A null textList prints "null" and an empty one prints "empty". Otherwise each item is
        // followed by ";".
        StringBuffer sb = new StringBuffer(50);
        sb.append("MiCarViewInfo:");
        sb.append("mViewId=" + this.viewId);
        sb.append(", mParentId=" + this.parentId);
        sb.append(", mEnabled=" + this.enabled);
        sb.append(", mOperation=" + getOperationName(this.operation));
        sb.append(", mComponentType=" + getComponentTypeName(this.componentType));
        sb.append(", mIsChecked=" + this.checked);
        sb.append(", mIsSelected=" + this.selected);
        sb.append(", mTotalProgress=" + this.totalProgress);
        sb.append(", mMinProgress=" + this.minProgress);
        sb.append(", mCurrentProgress=" + this.currentProgress);
        sb.append(", mTextList=");
        List<String> textList = this.textList;
        if (textList == null) {
            sb.append("null");
        } else if (textList.isEmpty()) {
            sb.append("empty");
        } else {
            for (String textItem : textList) {
                sb.append(textItem + ";");
            }
        }
        // A null description prints as "null"; otherwise its full toString is appended.
        sb.append(", mDescription=" + this.description);
        return sb.toString();
    }

    /**
     * Zero returns "OPERATION_UNKNOWN". Otherwise one name is appended per set bit, in the order
     * of the checks below rather than bit order. For example, 1|2048|2 = 2051 gives
     * "OPERATION_CLICK | OPERATION_CHECK | OPERATION_EDITOR". Without bit 1, the result starts
     * with " | ", so 4 gives " | OPERATION_BACK". A value with only unchecked bits, such as 8192,
     * returns "".
     */
    private String getOperationName(int operation) {
        String operationName = "";
        if (operation == 0) {
            return "OPERATION_UNKNOWN";
        }
        if ((operation & 1) == 1) {
            operationName = "OPERATION_CLICK";
        }
        if ((operation & 2048) == 2048) {
            operationName = operationName + " | OPERATION_CHECK";
        }
        if ((operation & 4096) == 4096) {
            operationName = operationName + " | OPERATION_SET_PROGRESS";
        }
        if ((operation & 2) == 2) {
            operationName = operationName + " | OPERATION_EDITOR";
        }
        if ((operation & 4) == 4) {
            operationName = operationName + " | OPERATION_BACK";
        }
        if ((operation & 16) == 16) {
            operationName = operationName + " | OPERATION_SWIPE_DOWN";
        }
        if ((operation & 8) == 8) {
            operationName = operationName + " | OPERATION_SWIPE_UP";
        }
        if ((operation & 32) == 32) {
            operationName = operationName + " | OPERATION_SWIPE_LEFT";
        }
        if ((operation & 64) == 64) {
            operationName = operationName + " | OPERATION_SWIPE_RIGHT";
        }
        if ((operation & 256) == 256) {
            operationName = operationName + " | OPERATION_SWIPE_DOWN_TO_BOTTOM";
        }
        if ((operation & 128) == 128) {
            operationName = operationName + " | OPERATION_SWIPE_UP_TO_BOTTOM";
        }
        if ((operation & 512) == 512) {
            operationName = operationName + " | OPERATION_SWIPE_LEFT_TO_BOTTOM";
        }
        if ((operation & 1024) == 1024) {
            operationName = operationName + " | OPERATION_SWIPE_RIGHT_TO_BOTTOM";
        }
        return operationName;
    }

    /**
     * Maps the values 0 to 5 to names; any other value, including negatives, gives
     * "COMPONENT_TYPE_UNKNOWN".
     */
    private String getComponentTypeName(int componentType) {
        String typeName;
        if (componentType == 4) {
            typeName = "COMPONENT_TYPE_SLIDER";
        } else if (componentType == 3) {
            typeName = "COMPONENT_TYPE_SWITCH";
        } else if (componentType == 0) {
            typeName = "COMPONENT_TYPE_BUTTON";
        } else if (componentType == 2) {
            typeName = "COMPONENT_TYPE_ORDINAL";
        } else if (componentType == 1) {
            typeName = "COMPONENT_TYPE_TEXT_LIST";
        } else if (componentType == 5) {
            typeName = "COMPONENT_TYPE_SWIPE_LIST";
        } else {
            typeName = "COMPONENT_TYPE_UNKNOWN";
        }
        return typeName;
    }

    /**
     * textList goes third here, not in declaration order, and createFromParcel mirrors this
     * sequence exactly.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.viewId);
        dest.writeInt(this.parentId);
        dest.writeList(this.textList);
        dest.writeInt(this.operation);
        dest.writeInt(this.componentType);
        // Writes a class-name marker followed by the description's own writeToParcel output; null
        // is written as a null marker.
        dest.writeParcelable(this.description, 0);
        dest.writeInt(this.totalProgress);
        dest.writeInt(this.minProgress);
        dest.writeInt(this.currentProgress);
        dest.writeBoolean(this.checked);
        dest.writeBoolean(this.enabled);
        dest.writeBoolean(this.selected);
    }

    static {
        // Forces StartupFlags to be initialized before CREATOR.
        int startupFlags = StartupFlags.flags;
    }

    public static final Parcelable.Creator<MiCarViewInfo> CREATOR = new Parcelable.Creator<MiCarViewInfo>() {
        public MiCarViewInfo createFromParcel(Parcel source) {
            // The defaults set below are all replaced by reads from the parcel.
            MiCarViewInfo viewInfo = new MiCarViewInfo(0);
            viewInfo.parentId = -1;
            viewInfo.textList = new ArrayList();
            viewInfo.enabled = true;
            viewInfo.selected = false;
            viewInfo.viewId = source.readInt();
            viewInfo.parentId = source.readInt();
            viewInfo.textList = source.readArrayList(null);
            viewInfo.operation = source.readInt();
            viewInfo.componentType = source.readInt();
            // The nested description's class loader is passed so its CREATOR can be located.
            viewInfo.description = (MiCarViewDescription) source.readParcelable(MiCarViewDescription.class.getClassLoader());
            viewInfo.totalProgress = source.readInt();
            viewInfo.minProgress = source.readInt();
            viewInfo.currentProgress = source.readInt();
            viewInfo.checked = source.readBoolean();
            viewInfo.enabled = source.readBoolean();
            viewInfo.selected = source.readBoolean();
            return viewInfo;
        }

        public MiCarViewInfo[] newArray(int size) {
            return new MiCarViewInfo[size];
        }
    };
}
