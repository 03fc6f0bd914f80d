/*
 * Groups the view infos of one page, keyed by view id in a SparseArray, with the page id, type,
 * index and owning package name. It moves between processes as a Parcelable; CREATOR reads the
 * five fields in the order writeToParcel writes them. toString lists each view info on its own
 * line for logging, but leaves pageIndex out.
 */
package mi.car.core.viewpage;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import startup.StartupFlags;

public class MiCarViewPageInfo implements Parcelable {
    public int pageId;
    public int pageType;
    public int pageIndex;
    /**
     * Keys are ints; toString walks them via keyAt, which gives ascending key order.
     */
    public SparseArray<MiCarViewInfo> viewInfos;
    public String packageName;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(50);
        sb.append("MiCarViewPageInfo:\n");
        sb.append("    pageId:" + this.pageId);
        sb.append(", pageType:" + this.pageType);
        sb.append(", package:" + this.packageName);
        sb.append("\n   ViewInfoMap:");
        SparseArray<MiCarViewInfo> viewInfoArray = this.viewInfos;
        if (viewInfoArray == null) {
            sb.append("null");
        } else if (viewInfoArray.size() == 0) {
            sb.append("empty");
        } else {
            for (int i = 0; i < viewInfoArray.size(); i++) {
                sb.append("\n            " + viewInfoArray.get(viewInfoArray.keyAt(i)).toString());
            }
        }

        return sb.toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pageId);
        dest.writeInt(this.pageType);
        dest.writeInt(this.pageIndex);
        // Each value is written with writeValue, so every MiCarViewInfo goes out with its own
        // class marker.
        dest.writeSparseArray(this.viewInfos);
        dest.writeString(this.packageName);
    }

    static {
        // Forces StartupFlags to be initialized before CREATOR.
        int startupFlags = StartupFlags.flags;
    }

    public static final Parcelable.Creator<MiCarViewPageInfo> CREATOR = new Parcelable.Creator<MiCarViewPageInfo>() {
        public MiCarViewPageInfo createFromParcel(Parcel source) {
            MiCarViewPageInfo pageInfo = new MiCarViewPageInfo();
            pageInfo.pageId = source.readInt();
            pageInfo.pageType = source.readInt();
            pageInfo.pageIndex = source.readInt();
            // MiCarViewInfo's class loader lets each entry's CREATOR be found; a null array
            // written by the sender comes back null.
            pageInfo.viewInfos = source.readSparseArray(MiCarViewInfo.class.getClassLoader());
            pageInfo.packageName = source.readString();
            return pageInfo;
        }

        public MiCarViewPageInfo[] newArray(int size) {
            return new MiCarViewPageInfo[size];
        }
    };
}
