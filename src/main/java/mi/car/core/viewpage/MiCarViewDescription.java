/*
 * Holds the descriptive fields of a single view: category, title, page and component type,
 * priority, slider step, hot words, text intent and an optional Bundle. It moves between processes
 * as a Parcelable. writeToParcel emits every field in one fixed sequence, and CREATOR reads them
 * back in exactly that sequence. toString builds a one-line debug dump, and MiCarViewInfo nests
 * that dump in its own.
 */
package mi.car.core.viewpage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import startup.StartupFlags;

public class MiCarViewDescription implements Parcelable {
    public String category = "";
    public String categoryAction = "";
    public String level = "";
    public int index = -1;
    public String title = "";
    @Deprecated
    public String subTitle = "";
    @Deprecated
    public ArrayList<String> subTitleList;
    public int pageType = -1;
    public int matchType = 0;
    public boolean enable = true;
    public int priority = 0;
    public int componentType = -1;

    public boolean selected = false;

    public int visibility = 0;

    public Bundle bundle = null;

    public int sliderStep = 0;

    /**
     * Starts empty; toString leaves hot words out entirely when this list is null or empty.
     */
    public ArrayList<String> hotWords = new ArrayList<>();

    public String textIntent = null;
    public int textPriority = 0;

    public MiCarViewDescription() {
        subTitleList = new ArrayList<>();
        new Handler(Looper.getMainLooper());
    }

    // Used by CREATOR; does not create the main-looper Handler.
    public MiCarViewDescription(int i) {}

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(50);
        sb.append("MiCarViewDescription: ");
        sb.append("category=" + category);
        sb.append(", categoryAction=" + categoryAction);
        sb.append(", level=" + level);
        sb.append(", index=" + index);
        sb.append(", title=" + title);
        sb.append(", subTitle=" + subTitle);
        sb.append(", visibility=" + visibility);
        sb.append(", pageType=" + pageType);
        sb.append(", matchType=" + matchType);
        sb.append(", priority=" + priority);
        sb.append(", enable=" + enable);
        sb.append(", isSelected=" + selected);
        sb.append(", sliderStep=" + sliderStep);
        sb.append(", componentType=" + componentType);
        sb.append(", textIntent=" + textIntent);
        sb.append(", textPriority=" + textPriority);

        // Each list item is followed by " | ", so ["a", "b"] prints as "a | b | ". A null or empty
        // subTitleList gets a fixed note instead.
        if (subTitleList != null && !subTitleList.isEmpty()) {
            sb.append(", subTitleList:=");
            Iterator<String> it = subTitleList.iterator();
            while (it.hasNext()) {
                sb.append(it.next() + " | ");
            }
        } else {
            sb.append(", subTitleList is null or empty");
        }

        if (hotWords != null && !hotWords.isEmpty()) {
            sb.append(", hotwords=");
            Iterator<String> it = hotWords.iterator();
            while (it.hasNext()) {
                sb.append(it.next() + " | ");
            }
        }
        sb.append(", bundle=" + bundle);
        return sb.toString();
    }

    /**
     * The write sequence differs from the field declaration order: visibility and bundle come
     * right after subTitle. createFromParcel must read the same sequence. A field added on one
     * side only shifts every later read.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category);
        dest.writeString(categoryAction);
        dest.writeString(level);
        dest.writeInt(index);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeInt(visibility);
        // A null bundle is written as a null marker and read back as null.
        dest.writeParcelable(bundle, 0);
        dest.writeInt(pageType);
        dest.writeInt(matchType);
        dest.writeInt(priority);
        dest.writeBoolean(enable);
        dest.writeBoolean(selected);
        dest.writeInt(sliderStep);
        dest.writeInt(componentType);
        // Parcel.writeList writes a null list as a marker, so a null list comes back null on the
        // receiving side.
        dest.writeList(subTitleList);
        dest.writeList(hotWords);
        dest.writeString(textIntent);
        dest.writeInt(textPriority);
    }

    static {
        // Forces StartupFlags to be initialized before CREATOR.
        int startupFlags = StartupFlags.flags;
    }

    public static final Parcelable.Creator<MiCarViewDescription> CREATOR = new Parcelable.Creator<MiCarViewDescription>() {
        public MiCarViewDescription createFromParcel(Parcel source) {
            // Every preset on the next lines is replaced by a read further down this method.
            MiCarViewDescription viewDesc = new MiCarViewDescription(0);
            viewDesc.bundle = null;
            viewDesc.componentType = -1;
            viewDesc.subTitleList = new ArrayList();
            viewDesc.hotWords = new ArrayList();
            viewDesc.textPriority = 0; // default value
            viewDesc.category = source.readString();
            viewDesc.categoryAction = source.readString();
            viewDesc.level = source.readString();
            viewDesc.index = source.readInt();
            viewDesc.title = source.readString();
            viewDesc.subTitle = source.readString();
            viewDesc.visibility = source.readInt();
            // Bundle is a framework class, so a null class loader is enough to read it.
            viewDesc.bundle = (Bundle) source.readParcelable(null);
            viewDesc.pageType = source.readInt();
            viewDesc.matchType = source.readInt();
            viewDesc.priority = source.readInt();
            viewDesc.enable = source.readBoolean();
            viewDesc.selected = source.readBoolean();
            viewDesc.sliderStep = source.readInt();
            viewDesc.componentType = source.readInt();
            // Either list can be null here if null was written, even though the no-arg constructor
            // always creates subTitleList; toString checks both lists for null.
            viewDesc.subTitleList = source.readArrayList(null);
            viewDesc.hotWords = source.readArrayList(null);
            viewDesc.textIntent = source.readString();
            viewDesc.textPriority = source.readInt();
            return viewDesc;
        }

        public MiCarViewDescription[] newArray(int size) {
            return new MiCarViewDescription[size];
        }
    };
}
