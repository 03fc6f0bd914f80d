/*
 * Carries one notification's fields across a Parcel boundary: writeToParcel emits them in a fixed
 * order and CREATOR.createFromParcel reads them back in that same order, so the two methods must
 * change together. Each nullable object field except bundle is preceded by an int flag, 1 when
 * present and 0 when null, while primitives are written bare. Button actions travel as a count
 * followed by that many nested Action records, and toString renders every field, actions included,
 * into one line of text.
 */
package mitv.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Fields are public and mutable and nothing here validates them, so any combination, including all
 * nulls, must survive a write and read round trip.
 */
public class NotificationItem implements Parcelable {
    public String key;
    public int id;
    public CharSequence title;
    public CharSequence description;
    public int priority;
    public int category;
    public CharSequence pkg;
    public int number;
    public long when;
    public int flags;
    public CharSequence tag;
    public PendingIntent contentPendingIntent;
    public PendingIntent deletePendingIntent;
    public Bitmap icon;
    public Bitmap largeIcon;
    public CharSequence tickerText;
    public Uri sound;
    public Bundle bundle;
    public Action[] actions;
    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added or moved must be
     * updated in both places, or every later read consumes the wrong bytes.
     */
    public static final Parcelable.Creator<NotificationItem> CREATOR = new Parcelable.Creator<NotificationItem>() {
        @Override
        public final NotificationItem createFromParcel(Parcel parcel) {
            NotificationItem notificationItem = new NotificationItem();
            // A nonzero flag means writeToParcel found a value; with a 0 flag the field stays null
            // and no value follows in the parcel.
            if (parcel.readInt() != 0) {
                notificationItem.key = parcel.readString();
            }
            notificationItem.id = parcel.readInt();
            if (parcel.readInt() != 0) {
                notificationItem.title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
            }
            if (parcel.readInt() != 0) {
                notificationItem.description = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
            }
            notificationItem.priority = parcel.readInt();
            if (parcel.readInt() != 0) {
                notificationItem.pkg = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
            }
            notificationItem.number = parcel.readInt();
            notificationItem.when = parcel.readLong();
            notificationItem.flags = parcel.readInt();
            if (parcel.readInt() != 0) {
                notificationItem.tag = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
            }
            if (parcel.readInt() != 0) {
                notificationItem.contentPendingIntent = PendingIntent.CREATOR.createFromParcel(parcel);
            }
            if (parcel.readInt() != 0) {
                notificationItem.deletePendingIntent = PendingIntent.CREATOR.createFromParcel(parcel);
            }
            if (parcel.readInt() != 0) {
                notificationItem.icon = Bitmap.CREATOR.createFromParcel(parcel);
            }
            if (parcel.readInt() != 0) {
                notificationItem.largeIcon = Bitmap.CREATOR.createFromParcel(parcel);
            }
            if (parcel.readInt() != 0) {
                notificationItem.tickerText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
            }
            if (parcel.readInt() != 0) {
                notificationItem.sound = Uri.CREATOR.createFromParcel(parcel);
            }
            // bundle and category come after sound rather than in declaration order because
            // writeToParcel emits them there; readBundle handles a null bundle itself, so no flag
            // precedes it.
            notificationItem.bundle = parcel.readBundle();
            notificationItem.category = parcel.readInt();
            // An empty array and a null array are both written as count 0, and in both cases
            // actions is left null, so a round trip turns new Action[0] into null.
            int actionCount = parcel.readInt();
            if (actionCount > 0) {
                notificationItem.actions = new Action[actionCount];
                for (int i = 0; i < actionCount; i++) {
                    // Each Action reads its own title and intent flag, consuming exactly what
                    // Action.writeToParcel wrote for it.
                    notificationItem.actions[i] = new Action(parcel);
                }
            }
            return notificationItem;
        }

        @Override
        public final NotificationItem[] newArray(int size) {
            return new NotificationItem[size];
        }
    };

    /**
     * A label plus an optional PendingIntent for one notification button, parcelled as the title
     * followed by a 1 or 0 presence flag and then the intent.
     */
    public static class Action implements Parcelable {
        public CharSequence title;
        public PendingIntent intent;
        public static final Creator<Action> CREATOR = new Creator<Action>() {
            @Override
            public final Action createFromParcel(Parcel parcel) {
                return new Action(parcel);
            }

            @Override
            public final Action[] newArray(int size) {
                return new Action[size];
            }
        };

        /**
         * Returns a shallow copy: the new Action shares the same title and PendingIntent objects.
         */
        @Override
        public final Object clone() throws CloneNotSupportedException {
            Action action = new Action();
            action.title = this.title;
            action.intent = this.intent;
            return action;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel parcel, int parcelFlags) {
            // The title gets no presence flag of its own here; TextUtils writes it and
            // CHAR_SEQUENCE_CREATOR reads it back in the Action(Parcel) constructor.
            TextUtils.writeToParcel(this.title, parcel, parcelFlags);
            PendingIntent pendingIntent = this.intent;
            if (pendingIntent != null) {
                parcel.writeInt(1);
                pendingIntent.writeToParcel(parcel, parcelFlags);
                // Returning early means the 0 flag below is written only when there is no intent.
                return;
            }
            parcel.writeInt(0);
        }

        public Action() {
        }

        public Action(Parcel parcel) {
            this.title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
            // Matches the 1 written when an intent exists; any other value leaves intent null and
            // nothing more is read for this action.
            if (parcel.readInt() == 1) {
                this.intent = PendingIntent.CREATOR.createFromParcel(parcel);
            }
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        String actionsText;
        Action[] actionArr = this.actions;
        int i = 0;
        // Builds the actions part first: one action titled Reply with no intent becomes "action 0
        // : Reply , null;", and a null or empty array gives "no actions".
        if (actionArr == null || actionArr.length <= 0) {
            actionsText = "no actions";
        } else {
            StringBuilder sb = new StringBuilder();
            while (true) {
                Action[] currentActions = this.actions;
                if (i >= currentActions.length) {
                    break;
                }
                StringBuilder actionLine = new StringBuilder("action ").append(i).append(" : ");
                actionLine.append(this.actions[i].title);
                actionLine.append(" , ");
                PendingIntent pendingIntent = this.actions[i].intent;
                actionLine.append(pendingIntent != null ? pendingIntent.toString() : "null");
                actionLine.append(";");
                sb.append(actionLine.toString());
                i++;
            }
            actionsText = sb.toString();
        }
        // The seventeen arguments map one to one, in order, onto the format specifiers below;
        // objects whose toString is called are replaced by "null" when absent, while CharSequence
        // fields are passed as they are.
        Object[] args = new Object[17];
        args[0] = this.key;
        args[1] = Integer.valueOf(this.id);
        args[2] = this.title;
        args[3] = this.description;
        args[4] = Integer.valueOf(this.priority);
        args[5] = Integer.valueOf(this.category);
        args[6] = this.pkg;
        args[7] = Integer.valueOf(this.number);
        args[8] = Long.valueOf(this.when);
        args[9] = Integer.valueOf(this.flags);
        args[10] = this.tag;
        PendingIntent contentIntent = this.contentPendingIntent;
        args[11] = contentIntent != null ? contentIntent.toString() : "null";
        PendingIntent deleteIntent = this.deletePendingIntent;
        args[12] = deleteIntent != null ? deleteIntent.toString() : "null";
        args[13] = this.tickerText;
        Uri uri = this.sound;
        args[14] = uri != null ? uri.toString() : "null";
        Bundle extras = this.bundle;
        args[15] = extras != null ? extras.toString() : "null";
        args[16] = actionsText;
        // flags uses %x, so a value of 18 prints as flags:12.
        return String.format("NotificationItem {key:%s, id:%d, title:%s, description:%s, priority:%d, category:%d, pkg:%s, number:%s, when:%d, flags:%x, tag:%s, contentPendingIntent:%s, deletePendingIntent:%s, tickerText%s, sound:%s, bundle:%s, actions: %s}", args);
    }

    /**
     * Writes fields in the order createFromParcel reads them; presence flags are 1 or 0, and the
     * reader treats any nonzero value as present.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int parcelFlags) {
        String keyValue = this.key;
        int index = 0;
        if (keyValue != null) {
            parcel.writeInt(1);
            parcel.writeString(keyValue);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeInt(this.id);
        CharSequence titleValue = this.title;
        if (titleValue != null) {
            parcel.writeInt(1);
            TextUtils.writeToParcel(titleValue, parcel, parcelFlags);
        } else {
            parcel.writeInt(0);
        }
        CharSequence descriptionValue = this.description;
        if (descriptionValue != null) {
            parcel.writeInt(1);
            TextUtils.writeToParcel(descriptionValue, parcel, parcelFlags);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeInt(this.priority);
        CharSequence pkgValue = this.pkg;
        if (pkgValue != null) {
            parcel.writeInt(1);
            TextUtils.writeToParcel(pkgValue, parcel, parcelFlags);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeInt(this.number);
        parcel.writeLong(this.when);
        parcel.writeInt(this.flags);
        CharSequence tagValue = this.tag;
        if (tagValue != null) {
            parcel.writeInt(1);
            TextUtils.writeToParcel(tagValue, parcel, parcelFlags);
        } else {
            parcel.writeInt(0);
        }
        PendingIntent contentIntent = this.contentPendingIntent;
        if (contentIntent != null) {
            parcel.writeInt(1);
            // PendingIntent, Bitmap and Uri values are written with flags 0, while the
            // CharSequence fields pass parcelFlags through.
            contentIntent.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }
        PendingIntent deleteIntent = this.deletePendingIntent;
        if (deleteIntent != null) {
            parcel.writeInt(1);
            deleteIntent.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }
        Bitmap iconBitmap = this.icon;
        if (iconBitmap != null) {
            parcel.writeInt(1);
            iconBitmap.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }
        Bitmap largeIconBitmap = this.largeIcon;
        if (largeIconBitmap != null) {
            parcel.writeInt(1);
            largeIconBitmap.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }
        CharSequence tickerValue = this.tickerText;
        if (tickerValue != null) {
            parcel.writeInt(1);
            TextUtils.writeToParcel(tickerValue, parcel, parcelFlags);
        } else {
            parcel.writeInt(0);
        }
        Uri uri = this.sound;
        if (uri != null) {
            parcel.writeInt(1);
            uri.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }
        // writeBundle records a null bundle itself, so no separate flag is written.
        parcel.writeBundle(this.bundle);
        parcel.writeInt(this.category);
        Action[] actionArr = this.actions;
        // A null actions array is written as count 0, the same as an empty one; the loop then
        // writes each element with flags 0.
        int length = actionArr != null ? actionArr.length : 0;
        parcel.writeInt(length);
        while (index < length) {
            this.actions[index].writeToParcel(parcel, 0);
            index++;
        }
    }
}
