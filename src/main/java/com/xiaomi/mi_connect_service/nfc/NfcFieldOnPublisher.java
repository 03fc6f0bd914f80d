/*
 * Receives NFC tag intents in a foreground activity, finds NDEF external-type records named after
 * this package, and routes each record's payload by the first byte of its advertised flags.
 * onSetupNfc builds the PendingIntent and filter that onResumeNfc hands to foreground dispatch,
 * and onPauseNfc turns that dispatch off again, so setup must run before the first resume. Flag 1
 * goes to NfcActionDispatcher with the shared TagActionExecutorFactory, flag 3 to parseNFCData and
 * a permission-guarded broadcast, and any other value to a local broadcast carrying the raw
 * payload and tag. The activity finishes after each record it parses.
 */
package com.xiaomi.mi_connect_service.nfc;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Parcelable;

import app.nfc.NfcDataFactory;
import app.ble3.Logger2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.idm.tap.dispatcher.utils.IDMTapLogger;
import com.xiaomi.mi_connect.nfc.exception.NfcTagDataCorruptException;
import com.xiaomi.mi_connect.nfc.proto.v1.NfcTagAdvDataCoder;
import com.xiaomi.mi_connect.nfc.proto.v1.NfcTagDeviceRecord;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.proto.AttributeProto;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.miconnect.report.reporter.impl.NfcReporter;
import holder.TagHolder;
import nfc.dispatch.NfcActionDispatcher;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class NfcFieldOnPublisher extends BaseNfcActivity {
    /**
     * Extra keys for the local broadcast sent on the fallback path: EXTRA_ADV holds the raw record
     * payload bytes and EXTRA_TAG the Tag parcelable.
     */
    public static final String EXTRA_ADV = "com.xiaomi.aiot.nfc.extra.adv";
    public static final String EXTRA_TAG = "com.xiaomi.aiot.nfc.extra.tag";
    private static final String TAG = "Nfc-NfcFieldOnPublisher";
    /**
     * Last tag seen on the fallback path, shared by all instances through this static field and
     * written only while holding the lock on NfcFieldOnPublisher.class, so code that reads it for
     * a consistent view should synchronize on the same object.
     */
    public static Tag currentTag = null;
    public final TagHolder lock = new TagHolder();
    /**
     * Replaced by every matching record whose payload parses, so with several matching records in
     * one intent it ends up holding the last one.
     */
    public AttributeProto.AttrAdvData attrAdvData = null;
    private final NfcTagAdvDataCoder nfcTagAdvDataCoder = new NfcTagAdvDataCoder();
    /**
     * Handed to each NfcActionDispatcher created for flag-1 payloads, so the tag actions decoded
     * there become TagActionExecutor sessions.
     */
    public final TagActionExecutorFactory actionFactory = new TagActionExecutorFactory();

    /**
     * Both are built in onSetupNfc and passed to enableForegroundDispatch in onResumeNfc; they
     * stay null until setup has run.
     */
    public PendingIntent pendingIntent = null;
    public IntentFilter[] intentFilters = null;

    @Override
    public final void onSetupNfc() {
        Logger2.info(TAG, "initTagDetected");

        // 定义 PendingIntent
        int pendingIntentFlags = 0;
        // From Android 12 a PendingIntent must declare its mutability; it is made mutable so the
        // system can fill in the tag extras when it delivers a discovery to this activity, while
        // older versions keep flags at 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags = PendingIntent.FLAG_MUTABLE;
        }
        // Request code 0 with an explicit intent for this class, so discovered tags come back to
        // this same activity while dispatch is enabled.
        pendingIntent = PendingIntent.getActivity(
                this,
                0,
                new Intent(this, NfcFieldOnPublisher.class),
                pendingIntentFlags);

        // 创建 IntentFilter
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        // Only ACTION_TAG_DISCOVERED intents match this single filter, the broadest of the tag
        // actions.
        ndef.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilters = new IntentFilter[]{ndef};

        // Processes the intent that started the activity, so a tag that launched it is handled
        // during setup; a null intent finishes the activity.
        onTagIntent(getIntent());
    }

    @Override
    public final void onResumeNfc() {
        Logger2.info(TAG, "enableDispatch");

        // Skipped when there is no adapter or NFC is switched off; the null tech list leaves the
        // filters alone to decide which tags are delivered here.
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
        }
    }

    @Override
    public final void onTagIntent(Intent intent) {
        Logger2.info(TAG, "disposeIntent");
        if (null == intent) {
            Logger2.error(TAG, "disposeIntent fail, error: intent is null");
            finish();
            return;
        }

        // Either extra may be absent: without NDEF messages nothing happens, and without a tag
        // only the fallback branch notices and skips its broadcasts.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

        if (rawMessages != null) {
            for (Parcelable p : rawMessages) {
                NdefMessage ndefMsg = (NdefMessage) p;
                NdefRecord[] records = ndefMsg.getRecords();
                for (NdefRecord record : records) {
                    String externalType = new String(record.getType(), StandardCharsets.UTF_8);
                    // A record matches only with TNF_EXTERNAL_TYPE and a type string made of this
                    // app's package name followed by ':externaltype'; every other record is
                    // ignored.
                    String match = getPackageName() + ":externaltype";
                    if (record.getTnf() == NdefRecord.TNF_EXTERNAL_TYPE &&
                            externalType.equals(match)) {
                        byte[] adv = record.getPayload();
                        AttributeProto.AttrAdvData attrAdv = null;

                        try {
                            // The payload is parsed as an AttrOps protobuf; a parse failure or a
                            // message without adv data leaves attrAdv null.
                            AttributeProto.AttrOps attrOps = AttributeProto.AttrOps.parseFrom(adv);
                            if (attrOps.hasAdvData()) attrAdv = attrOps.getAdvData();
                        } catch (InvalidProtocolBufferException e) {
                            e.printStackTrace();
                        }

                        if (attrAdv == null) {
                            Logger2.error(TAG, "parseNfcData attrAdv null.");
                            // finish() only asks the activity to close, so the loop still goes on
                            // to the following records.
                            finish();
                            continue;
                        }

                        attrAdvData = attrAdv;

                        // The first byte of the flags field selects the protocol; empty flags read
                        // as 0 and so fall into the last branch.
                        byte[] protocol = attrAdvData.getFlags().toByteArray();
                        byte nfcTargetProtocol = protocol.length > 0 ? protocol[0] : 0;

                        // 解码并分发NFC广播
                        if (nfcTargetProtocol == 1) {
                            Logger2.info(TAG, "nfcProcessV2");

                            // A new dispatcher per record; it decodes the same payload bytes with
                            // its own coder and creates sessions through actionFactory, and
                            // corrupt data is only logged.
                            NfcActionDispatcher dispatcher = new NfcActionDispatcher(getApplicationContext());
                            dispatcher.sessionFactory = actionFactory;
                            try {
                                dispatcher.dispatch(dispatcher.advDataCoder.decodeFromBytes(adv));
                            } catch (NfcTagDataCorruptException e) {
                                IDMTapLogger.logError("NfcV1ActionDispatcher",
                                        "decode miconnect adv data failed, msg is " + e.getMessage());
                            }
                        } else if(nfcTargetProtocol == 3) {
                            // Only the first apps-data entry is read, and it must begin with the
                            // two fixed marker bytes before parseNFCData is given the whole array.
                            byte[] appsDataProtocol = attrAdvData.getAppsDataCount() > 0
                                    ? attrAdvData.getAppsData(0).toByteArray() : null;
                            if (appsDataProtocol != null) {
                                if (appsDataProtocol.length >= 2 && appsDataProtocol[0] == 0x27 && appsDataProtocol[1] == 0x17) {
                                    Logger2.info(TAG, "Dispose NFC Data By New Protocol.");
                                    NfcDataFactory handOffNFCData = parseNFCData(appsDataProtocol);

                                    if (handOffNFCData != null) {
                                        Logger2.debug("Nfc-NfcNotifyBroadcast", "sendBroadcast by handOffNFCData");
                                        // These are the action bytes parseNFCData stored in
                                        // repositoryProvider; decoded as UTF-8 they are appended
                                        // to the action prefix to form the broadcast action.
                                        byte[] actionBytes = (byte[]) handOffNFCData.repositoryProvider;
                                        if (actionBytes != null) {
                                            String autoAction = new String(actionBytes, StandardCharsets.UTF_8);
                                            // Reported with first argument 3 and device type 0,
                                            // while TagActionExecutorFactory reports flag-1
                                            // actions with first argument 2.
                                            NfcReporter.InstanceHolder.INSTANCE.trackNfcDiscovered(3, autoAction,
                                                    NfcTagDeviceRecord.DeviceTypeToString(0));
                                            Logger2.debug("Nfc-NfcNotifyBroadcast",
                                                    "sendBroadcast autoAction : ".concat(autoAction));
                                            Intent broadcastIntent = new Intent("com.xiaomi.nfc.action.".concat(autoAction));
                                            broadcastIntent.putExtra("protocol_value_key", handOffNFCData.toString());
                                            // These flags let the broadcast reach background and
                                            // stopped receivers at foreground priority, and only
                                            // receivers holding the RECEIVE_ENDPOINT permission
                                            // get it.
                                            broadcastIntent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
                                            broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                                            broadcastIntent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                                            MyApplication.getContext().sendBroadcast(broadcastIntent,
                                                    "com.xiaomi.mi_connect_service.permission.RECEIVE_ENDPOINT");
                                        } else {
                                            Logger2.error("Nfc-NfcNotifyBroadcast", "sendBroadcast actionArray null");
                                        }
                                    }
                                } else {
                                    Logger2.error(TAG, "Not support new nfc protocol.");
                                }
                            } else {
                                Logger2.error(TAG, "parseNfcData get appsDataProtocol null");
                            }
                        } else {
                            Logger2.info(TAG, "nfcProcessV1");

                            // activity comes from the base class; when it is set, the connect
                            // service is started before the tag is published.
                            if (activity != null) {
                                Intent in = new Intent();
                                in.setClass(activity, MiConnectService.class);
                                activity.startService(in);
                            }
                            if (tag == null) {
                                Logger2.info(TAG, "tag == null");
                            } else {
                                // The lock is on the class object because currentTag is static.
                                synchronized (NfcFieldOnPublisher.class) {
                                    currentTag = tag;
                                }

                                // 发送本地广播消息
                                Intent intentMsg = new Intent();
                                intentMsg.setAction("com.xiaomi.aiot.nfc.message");
                                intentMsg.setPackage(getPackageName());
                                intentMsg.putExtra(EXTRA_ADV, adv);
                                intentMsg.putExtra(EXTRA_TAG, tag);
                                // The local broadcast stays in this process and carries the whole
                                // AttrOps payload, not only the adv data, together with the tag.
                                LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(intentMsg);
                                Logger2.debug(TAG, "nfcmessage published");

                                if (attrAdvData != null) {
                                    Logger2.debug(TAG, "attrAdv.deviceType: " + attrAdvData.getDeviceType());
                                    // Every device type other than 15 also sends the scan message.
                                    if(attrAdvData.getDeviceType() != 15) {
                                        Intent msgIntent = new Intent();
                                        msgIntent.setAction("com.xiaomi.aiot.nfc.scan.msg");
                                        msgIntent.setPackage(this.getPackageName());
                                        LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(msgIntent);
                                        Logger2.debug(TAG, "not a nfc tag,publish message to scan");
                                    }
                                }
                            }
                        }

                        // Reached for each record whose adv data parsed, whichever protocol branch
                        // ran.
                        finish();
                    }
                }
            }
        }
    }

    // Layout: 2 magic bytes, 4 header bytes, attribute count, attribute entries,
    // action length and action bytes, then any remaining extra bytes.
    private static NfcDataFactory parseNFCData(byte[] data) {
        try {
            Logger2.info("a", "parseNfcData handOff data: " + PrivacyUtils2.hexDump(data.length, data));
            // At least 8 bytes are needed: the attribute count at index 6 and, with zero
            // attributes, the action length at index 7.
            if (data.length <= 7) {
                Logger2.error("a", "NFC data format error: length=" + data.length);
                return null;
            }
            byte[] header = new byte[4];
            System.arraycopy(data, 2, header, 0, 4);
            int index = 7;
            // The count and lengths are signed Java bytes: a count above 127 reads negative, skips
            // the loop and leaves attributes null, a negative length throws, and so does reading
            // past the end; the catch then returns null.
            byte attributeCount = data[6];
            HashMap<Integer, byte[]> attributes = null;
            if (attributeCount > 0) {
                attributes = new HashMap<>();
                // Example: count 1, key at 7, length 2 at 8, value at 9 and 10, index becomes 11;
                // action length 3 at 11, action at 12 to 14, extraStart 15, so a 16-byte buffer
                // leaves 1 extra byte.
                for (int i = 0; i < attributeCount; i++) {
                    byte key = data[index];
                    byte valueLength = data[index + 1];
                    byte[] value = new byte[valueLength];
                    index += 2;
                    System.arraycopy(data, index, value, 0, valueLength);
                    index += valueLength;
                    // A repeated key keeps only its last value.
                    attributes.put((int) key, value);
                }
            }
            byte actionLength = data[index];
            byte[] action = new byte[actionLength];
            int actionStart = index + 1;
            System.arraycopy(data, actionStart, action, 0, actionLength);
            int extraStart = actionStart + actionLength;
            int extraLength = data.length - extraStart;
            byte[] extra;
            // No trailing bytes gives a null extra, not an empty array.
            if (extraLength > 0) {
                extra = new byte[extraLength];
                System.arraycopy(data, extraStart, extra, 0, extraLength);
            } else {
                extra = null;
            }
            // deviceTypeData gets the 4 header bytes, attributeData the map (null when the count
            // is not positive), repositoryProvider the action bytes and payloadData the extra
            // bytes.
            NfcDataFactory result = new NfcDataFactory();
            result.deviceTypeData = header;
            result.attributeData = attributes;
            result.repositoryProvider = action;
            result.payloadData = extra;
            return result;
        } catch (Exception e) {
            Logger2.error("a", "parseNfcData HandOffNFCData error : " + e.getMessage());
            return null;
        }
    }

    @Override
    public final void onPauseNfc() {
        Logger2.info(TAG, "disableDispatch");

        // Mirrors onResumeNfc, so dispatch is active only between resume and pause.
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }
}
