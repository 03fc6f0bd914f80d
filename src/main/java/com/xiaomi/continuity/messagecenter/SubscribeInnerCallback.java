/*
 * Receives subscribe messages through TopicSubscribeCallback and forwards them on the shared
 * background handler to a binder listener of either the ISubscriberListener or
 * ISubscriberListenerV2 type. Messages of type 1 carry one part of a possibly split payload: each
 * part is parsed into MsgPartInfo, grouped by part id in msgContainerMap, and once every part is
 * present the parts are joined into SharedMemory and sent to the V2 listener. A delayed handler
 * message per message id drops a group that receives no new part for two minutes. A death
 * recipient marks the listener dead and unregisters this callback from native code, after which
 * incoming messages are dropped.
 */
package com.xiaomi.continuity.messagecenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.messagecenter.msgwrapper.MsgPartInfo;
import com.xiaomi.continuity.messagecenter.msgwrapper.MsgWrapperUtils;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.report.NetBusReporter;
import com.xiaomi.continuity.util.BackgroundThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * description : 处理 v2 的 ISubscriberListener
 * 加工原始数据
 */

public class SubscribeInnerCallback<T extends IInterface> implements TopicSubscribeCallback {

    private static final String TAG = "message-center-SubscribeInnerCallback";
    /**
     * Its concrete type decides the delivery path; it is checked with instanceof at each delivery.
     */
    private T mISubscriberListener;

    /**
     * Posted deliveries and expiry messages run one at a time on this looper, so part grouping and
     * expiry never run at the same moment.
     */
    private final MsgHandler msgHandler = new MsgHandler(BackgroundThread.getHandler().getLooper());
    /**
     * 1000 * 60 * 2 = 120000 ms, the time an incomplete group is kept after its last accepted
     * part.
     */
    private static final long MSG_PACKET_REMOVE_TIME = 1000 * 60 * 2L;
    private boolean isISubscriberListenerDied = false;

    /**
     * Total part count of an unsplit message; a total below this is rejected.
     */
    private static final int SINGLE_TOTAL_PACKET_NUM = 1;

    /**
     * Keyed by part id; each list holds the parts received so far, at most one per part number.
     */
    private Map<String, List<MsgPartInfo>> msgContainerMap = new ConcurrentHashMap<>();

    public SubscribeInnerCallback(T subscribeInnerCallback, String topicName) {
        mISubscriberListener = subscribeInnerCallback;
        try {
            subscribeInnerCallback.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    Log.e(TAG, "mISubscriberListener aidl died");
                    isISubscriberListenerDied = true;
                    // Unregisters from native code so that it stops delivering to a dead listener.
                    MessageCenterNative.nativeRemoveSubscribeListener(topicName, SubscribeInnerCallback.this);
                }
            }, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
            // If linking fails, the listener counts as dead from the start and onSubscribe drops
            // every message.
            isISubscriberListenerDied = true;
        }
    }

    /**
     * Cancels any pending message with the same id before scheduling, so the expiry restarts with
     * each accepted part; e.g. parts 1 and 2 of 3 arriving one minute apart expire two minutes
     * after part 2.
     */
    private void ifRemoveAndStart(int msgId , Object object , long duration) {

        msgHandler.removeMessages(msgId);

        Message message = msgHandler.obtainMessage(msgId, object);

        // Based on uptimeMillis, so time in deep sleep does not count toward the delay.
        msgHandler.sendMessageAtTime(message, SystemClock.uptimeMillis() + (duration));

    }
    /**
     * Cancels a group's expiry once the group is complete.
     */
    private void removeHandlerCode(int msgId) {
        msgHandler.removeMessages(msgId);
    }

    private void onReceiveDataLinkSubscribe(String deviceId,
                                            String topicName,
                                            MessageData data) throws RemoteException {
        Log.d(TAG, "onReceiveDataLinkSubscribe");

        MsgPartInfo msgPartInfo = MsgPartInfo.parseMsgPartInfo(data, deviceId);

        // A part that cannot be parsed is logged and dropped.
        if (null == msgPartInfo) {
            Log.e(TAG, "onReceiveDataLinkSubscribe msgPartInfo null");
            return;
        }

        if (msgPartInfo.getTotalPart() < SINGLE_TOTAL_PACKET_NUM) {
            Log.e(TAG, "onReceiveDataLinkSubscribe invalid total part");
            return;
        }

        // A message with total 1 and current part 1 skips the container and is delivered at once
        // as shared memory with type 1 and empty base and extend data.
        if (msgPartInfo.getTotalPart() == msgPartInfo.getCurrentPartNum() && msgPartInfo.getTotalPart() == SINGLE_TOTAL_PACKET_NUM) {
            SharedMemory memory = MsgWrapperUtils.generateMemory(msgPartInfo.getMsgContent());
            if (sendBackDataV2(deviceId, topicName, 1, null, memory)) {
                Log.i(TAG, "onReceiveDataLinkSubscribe onSubscribe by SINGLE_TOTAL_PACKET_NUM");
            }
            return;
        }

        List<MsgPartInfo> msgContainer;
        if (msgContainerMap.containsKey(msgPartInfo.getPartId())) {
            msgContainer = msgContainerMap.get(msgPartInfo.getPartId());
        } else {
            msgContainer = new ArrayList<>();
            msgContainerMap.put(msgPartInfo.getPartId(), msgContainer);
        }
        // A repeated part number returns before the add and before the timer restart, so a resent
        // part does not extend the expiry.
        for (MsgPartInfo recvPart : msgContainer) {
            if (recvPart.getCurrentPartNum() == msgPartInfo.getCurrentPartNum()) {
                Log.d(TAG, "ignore repeated part num :" + msgPartInfo.getCurrentPartNum());
                return;
            }
        }
        msgContainer.add(msgPartInfo);

        // Handler code derived from the device and message id; it identifies this group's expiry
        // message.
        int msgId = MsgWrapperUtils.generateMsgCodeToHandler(deviceId, msgPartInfo.getMsgId());

        // Completion counts distinct parts, whatever their order; e.g. with a total of 3, parts 2,
        // 1, 3 make the size reach 3 on the last one.
        if (msgContainer.size() == msgPartInfo.getTotalPart()) {
            SharedMemory sharedMemory = MsgWrapperUtils.generateMemory(MsgWrapperUtils.generateSourceData(msgContainer));
            // The entry is removed and its expiry cancelled before delivery, so a later part with
            // the same id starts a new group.
            msgContainerMap.remove(msgPartInfo.getPartId());
            removeHandlerCode(msgId);
            if (sendBackDataV2(deviceId, topicName, 1, null, sharedMemory)) {
                Log.i(TAG, "onReceiveDataLinkSubscribe onSubscribe by list packet");
            }
        } else {
            ifRemoveAndStart(msgId, msgPartInfo.getPartId(), MSG_PACKET_REMOVE_TIME);
            Log.d(TAG, "continue, at present current num :" + (int) msgPartInfo.getCurrentPartNum());
        }
    }

    /**
     * Returns true only when the listener call returns normally; the shared memory is closed on
     * every path, including a listener that is not V2, and after the call on the others.
     */
    private boolean sendBackDataV2(String deviceId,
                                String topicName,
                                int msgDataType,
                                MessageData data,
                                SharedMemory memory) {
        if (!(mISubscriberListener instanceof ISubscriberListenerV2)) {
            Log.e(TAG, "mISubscriberListener not instanceof ISubscriberListenerV2");
            if (memory != null)
                memory.close();
            return false;
        }

        ISubscriberListenerV2 subscriberListenerV2 = (ISubscriberListenerV2) mISubscriberListener;
        Bundle bundle = new Bundle();
        if (memory != null) {
            // The receiver finds the payload under this key in the bundle.
            bundle.putParcelable("msg_share_memory", memory);
        }
        MessageDataV2 messageDataV2 = new MessageDataV2().setMsgDataType(msgDataType);
        if (data != null) {
            messageDataV2.setBaseData(data.getBaseData())
                    .setExtendData(data.getExtendData());
        } else {
            // With no MessageData, both fields are empty arrays rather than null.
            messageDataV2.setExtendData(new byte[0])
                    .setBaseData(new byte[0]);
        }
        try {
            subscriberListenerV2.onSubscribe(deviceId, topicName, messageDataV2, bundle);
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "onSubscribe failed! deviceId: %s, topicName: %s info: %s",
                    deviceId, topicName, e.toString());
            return false;
        } catch (Exception e) {
            Log.e(TAG, "onSubscribe failed! deviceId:" + deviceId + " topicName:" + topicName, e);
            return false;
        } finally {
            if (memory != null) {
                memory.close();
            }
        }
    }

    /**
     * True after the binder died or after linking to its death failed.
     */
    public boolean isISubscriberListenerDied() {
        return isISubscriberListenerDied;
    }

    @Override
    public void onSubscribe(final String deviceId, final int msgDataType, final String topicName, final MessageData data) {
        Log.i(TAG, "SubscribeInnerCallback onSubscribe deviceId : " + deviceId
                + ", topicName : " + topicName + ", msgDataType : " + msgDataType);
        NetBusReporter.dailyUserReport(null , "LyraMsgOnSubscriber" , topicName , null);
        if (isISubscriberListenerDied) {
            Log.e(TAG, "onSubscribe error : mISubscriberListener aidl died");
            return;
        }
        msgHandler.post(() -> {
            try {
                // Type 1 always goes through part grouping, whatever the listener type; for a
                // listener that is not V2 the complete payload is closed and dropped in
                // sendBackDataV2.
                if (msgDataType == 1) {
                    onReceiveDataLinkSubscribe(deviceId, topicName, data);
                    return;
                }

                // A first-version listener gets the MessageData unchanged; any other goes through
                // the V2 path without shared memory.
                if (mISubscriberListener instanceof ISubscriberListener) {
                    ((ISubscriberListener) mISubscriberListener).onSubscribe(deviceId, topicName, data);
                } else {
                    if (sendBackDataV2(deviceId, topicName, msgDataType, data, null)) {
                        Log.i(TAG, "v2 onSubscribe v2 data");
                    }
                }
            } catch (Exception e) {
                // Failures are only logged; nothing reaches the native caller.
                Log.e(TAG,
                        "onSubscribe failed! deviceId: %s, topicName: %s info: %s",
                        deviceId, topicName, e.getMessage());
            }
        });
    }

    public class MsgHandler extends Handler {
        public MsgHandler(Looper looper) {
            super(looper);
        }

        /**
         * An exception from a posted task or from handleMessage is logged here instead of leaving
         * the looper.
         */
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                Log.e(TAG, "uncaught handler exception", e);
            }
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.obj != null && msg.obj instanceof String) {
                String msgPartId = (String) msg.obj;
                if (msgContainerMap.containsKey(msgPartId)) {
                    Log.i(TAG, "msgContainerMap remove msgPartId { " + msgPartId + " }");
                    msgContainerMap.remove(msgPartId);
                }
            }
        }
    }

}
