/*
 * Forwards selected notifications to trusted remote devices. onCreate fills a package allowlist.
 * onNotificationPosted filters each notification, records it in a map keyed by package and id, and
 * copies its extras and focus parameter into a protobuf builder. A single background thread then
 * adds the app icon and publishes the serialized message on a fixed topic through
 * PublisherManager. onNotificationRemoved only drops the map entry. onBind and onUnbind register
 * and unregister the listener with the system by reflection on hidden framework methods.
 */
package com.xiaomi.notification;

import util.ImageUtils;
import app.ble3.Logger2;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.google.protobuf.ByteString;
import com.xiaomi.continuity.messagecenter.MessageData;
import com.xiaomi.continuity.messagecenter.MessageDataV2;
import com.xiaomi.continuity.messagecenter.MessageOptionsV2;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;
import com.xiaomi.notification.messagecenter.PublisherManager;
import com.xiaomi.notification.proto.NotificationInfoProto;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LyraNotificationListenerService extends NotificationListenerService {
    private static final String TAG = "LyraNotification";

    private static final int UNSET = 0;
    private static final int SWITCH_OFF = 0;
    /**
     * Static, so every instance of the service shares this one worker thread, and publishes run
     * one at a time in the order they were posted.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Keyed by generateId. It is written in onNotificationPosted only after all filters pass, and
     * it is cleared in onNotificationRemoved.
     */
    private final ConcurrentHashMap<String, StatusBarNotification> mIdForStatusBarNotification
            = new ConcurrentHashMap<>();
    /**
     * Null until onCreate runs. While it is null, the package check in onNotificationPosted is
     * skipped and every package passes.
     */
    private List<String> mPackageNameList = null;

    /**
     * Returns null for a null input, so an absent title or text stays null and is logged as
     * "null".
     */
    private String charSequenceToString(CharSequence cs) {
        if (cs == null) {
            return null;
        } else {
            return cs.toString();
        }
    }

    /**
     * For package "a.b" with notification id 7 this gives "a.b~7". Two notifications from the same
     * package with the same id but different tags map to the same key, so the later one overwrites
     * the earlier.
     */
    private String generateId(StatusBarNotification sbn) {
        return sbn.getPackageName() + '~' + sbn.getId();
    }

    /**
     * pic must be a Bundle or the cast throws. If the key is absent this returns an empty array
     * rather than null, so the caller still sets an empty ByteString.
     */
    private byte[] getBytesFromPicsParcel(Parcelable pic, String key) {
        Bundle bProvider = (Bundle) pic;
        Icon icon = (Icon) BundleUtils.getParcelable(bProvider, key);
        if (icon != null) {
            Drawable drawable = icon.loadDrawable(this);
            return ImageUtils.drawableToBytes(drawable);
        } else {
            Logger2.warn(TAG, "getBytesFromIcon error!");
            return new byte[0];
        }
    }

    /**
     * Fixed allowlist of three package names. Only notifications from these packages pass the
     * first filter in onNotificationPosted.
     */
    private void initPkgNameList() {
        mPackageNameList = new ArrayList<>(3);
        mPackageNameList.add("com.autonavi.minimap");
        mPackageNameList.add("com.sankuai.meituan");
        mPackageNameList.add("com.sankuai.meituan.takeoutnew");
    }

    /**
     * The serialized proto goes in the extend data and the base data is left empty. The V2
     * callbacks only log the result code, and the two MessageData overloads are empty because only
     * publishV2 is used here.
     */
    private void publishNotificationData(final NotificationInfoProto.NotificationInfo.Builder builder,
                                         final MessageOptionsV2 messageOptionsV2) {
        MessageDataV2 messageDataV2 = new MessageDataV2()
                .setBaseData(new byte[0])
                .setExtendData(builder.build().toByteArray())
                .setMsgDataType(1);

        PublisherManager publisherManager =
                PublisherManager.getInstance(this);

        String topic = "topic.name:notify";
        publisherManager.publishV2(topic, messageOptionsV2, messageDataV2,
                new PublisherManager.IPublishResult() {
                    @Override
                    public void onSendFailed(MessageDataV2 messageDataV2, Bundle bundle, int i) {
                        Logger2.info(TAG, "publishV2 onSendFailed code : " + i);
                    }

                    @Override
                    public void onSendSuccess(MessageDataV2 messageDataV2, Bundle bundle, int i) {
                        Logger2.info(TAG, "publishV2 onSendSuccess code : " + i);
                    }

                    @Override
                    public void onSendFailed(MessageData messageData, int i) {
                    }

                    @Override
                    public void onSendSuccess(MessageData messageData, int i) {
                    }
                });
    }

    /**
     * Calls the hidden registerAsSystemService with this context, a ComponentName built from this
     * class's canonical name, and -1 as the int argument. A reflection failure is only logged.
     * Either way a fresh plain Binder is returned instead of the framework's listener binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger2.debug(TAG, "onBind");
        try {
            Method mtd = NotificationListenerService.class.getDeclaredMethod(
                    "registerAsSystemService",
                    new Class[]{
                            Context.class,
                            ComponentName.class,
                            int.class,
                    }
            );
            mtd.setAccessible(true);
            mtd.invoke(
                    this,
                    this,
                    new ComponentName(getPackageName(), this.getClass().getCanonicalName()),
                    -1
            );
        } catch (Exception e) {
            Logger2.error(TAG, "Unable to register notification listener", e);
        }
        return new Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fills the allowlist when the service is created, before onNotificationPosted can run.
        initPkgNameList();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Logger2.debug(TAG, "onNotificationPosted");

        if (sbn == null) {
            Logger2.debug(TAG, "sbn is null, don't send");
            return;
        }

        Logger2.info(TAG, "sbn is from " + sbn.getPackageName());
        // Filters run in this order, and each one returns without storing or sending: package,
        // then missing notification, then missing focus parameter, then no trusted device (also
        // where the feature is off and there is no manager).
        if ((mPackageNameList != null) && (!mPackageNameList.contains(sbn.getPackageName()))) {
            Logger2.debug(TAG, "sbn is not from specific app.");
            return;
        }

        Notification notification = sbn.getNotification();
        if (notification == null) {
            Logger2.debug(TAG, "notification is null");
            return;
        }

        Bundle extras = notification.extras;
        String focusStr = extras.getString("miui.focus.param");
        if (focusStr == null) {
            Logger2.verbose(TAG, "miui.focus.param is null, ignore!");
            return;
        }

        NotificationManager manager = NotificationManager.getInstance();
        HashMap<String, TrustedDeviceInfo> mDeviceMap = manager == null ? null : manager.getDeviceInfo();
        if (mDeviceMap == null || mDeviceMap.size() == 0) {
            Logger2.warn(TAG, "no tv device, return!");
            return;
        }


        // The notification is recorded before the message is built, so it stays in the map even if
        // the later icon lookup or publish fails.
        String id = generateId(sbn);
        mIdForStatusBarNotification.put(id, sbn);

        long when = notification.when;
        // getTimeoutAfter returns 0 when the notification sets no timeout, and that 0 is forwarded
        // as is.
        long timeout = notification.getTimeoutAfter();

        NotificationInfoProto.NotificationInfo.Builder builder =
                NotificationInfoProto.NotificationInfo.newBuilder();

        // Both image fields are set only when the pics bundle exists. A missing single key inside
        // it yields an empty byte string for that field.
        Parcelable pics = extras.getParcelable("miui.focus.pics");
        if (pics != null) {
            byte[] terminalIcon = getBytesFromPicsParcel(pics, "miui.focus.pic_large");
            byte[] protocolIcon = getBytesFromPicsParcel(pics, "miui.focus.pic_bg");
            builder.setIconLarge(ByteString.copyFrom(terminalIcon))
                    .setIconBg(ByteString.copyFrom(protocolIcon));
        }

        String title = charSequenceToString(extras.getCharSequence("android.title"));
        String text = charSequenceToString(extras.getCharSequence("android.text"));
        String bigText = charSequenceToString(extras.getCharSequence("android.bigText"));
        Logger2.debug(TAG, "title: " + title + ", text:" + text + ", bigText:" + bigText + "focusParams: " +
                focusStr);

        builder.setPackageName(sbn.getPackageName())
                .setNotifyId(sbn.getId())
                .setContentJson(focusStr)
                .setWhen(when)
                .setTimeout(timeout);

        // The app icon is looked up and encoded off the callback thread. Any exception, such as
        // the package no longer being installed, is logged at debug level and skips the publish
        // entirely.
        EXECUTOR.execute(() -> {
            try {
                builder.setIconApp(ByteString.copyFrom(ImageUtils.drawableToBytes(
                        getPackageManager().getApplicationInfo(sbn.getPackageName(), 0)
                                .loadIcon(getPackageManager()))));
                MessageOptionsV2 messageOptionsV2 = new MessageOptionsV2()
                        .setDataDispatch(1)
                        .setSendType(128)
                        .setTrustedTypes(1);
                publishNotificationData(builder, messageOptionsV2);

            } catch (Exception e) {
                Logger2.debug(TAG, "get app icon error:" + e);
            }
        });
    }

    /**
     * Nothing is sent to remote devices on removal; only the local map entry is dropped, keyed the
     * same way as in onNotificationPosted.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        if (sbn.getNotification() == null) {
            return;
        }

        String id = generateId(sbn);
        StatusBarNotification del = mIdForStatusBarNotification.get(id);
        if (del == null) {
            return;
        }
        mIdForStatusBarNotification.remove(id);
    }

    /**
     * Undoes the reflective registration from onBind. A failure is logged with the same message as
     * a register failure, and super.onUnbind still runs.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Logger2.debug(TAG, "onUnbind");
        try {
            Method mtd = NotificationListenerService.class.getDeclaredMethod(
                    "unregisterAsSystemService"
            );
            mtd.setAccessible(true);
            mtd.invoke(this);
        } catch (Exception e) {
            Logger2.error(TAG, "Unable to register notification listener", e);
        }

        return super.onUnbind(intent);
    }
}
