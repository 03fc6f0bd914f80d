/*
 * Publishes one message through the native message center, either as-is (data type 0) or, for data
 * type 1, from a payload held in a SharedMemory in the bundle. The payload is split into MTU-sized
 * parts, each with a 6-byte header. The add* builder calls set the topic, options and app callback
 * before run(). MsgWrapperResult takes the per-part native callbacks and sums acknowledged part
 * numbers to report a single success to the app. The first failure is reported once and sets the
 * stop flag that ends the part loop. Message ids come from the shared counter in MsgCenterWrapper.
 */
package com.xiaomi.continuity.messagecenter.msgwrapper;

import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.messagecenter.IPublishMsgAction;
import com.xiaomi.continuity.messagecenter.MessageCenterNative;
import com.xiaomi.continuity.messagecenter.MessageDataV2;
import com.xiaomi.continuity.messagecenter.MessageOptionsV2;
import com.xiaomi.continuity.messagecenter.MessageOptionsV3;
import com.xiaomi.continuity.messagecenter.PublishResultV2;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.networking.service.DevRepoNative;

import text.StringFormatter;

import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class MsgWrapperTask implements Runnable, IPublishMsgAction<PublishResultV2> {
    private static final String TAG = "message-center-MsgWrapperTask";

    /**
     * Message id given to the result object for unsplit (type 0) sends, where no part header is
     * used.
     */
    private static final short INVALID_TASK_ID = -1;
    /**
     * Sent as totalSize for type 0 data, and also the lower bound for a valid shared-memory
     * payload size.
     */
    private static final int INVALID_MESSAGE_LINKDATA_SIZE = 0;
    /**
     * Upper bound on a shared-memory payload: 1 MiB, which is 1048576 bytes.
     */
    private static final int MEM_MSG_MAX_SIZE = 1024 * 1024;

    /**
     * Volatile because the result callback can set it through stopTransmission() while the part
     * loop reads it before each part.
     */
    private volatile boolean isStopTransmission = false;
    private final MessageDataV2 messageDataV2;
    private final Bundle mBundle;
    private String mTopicName;
    private Parcelable mMessageOptions;
    private PublishResultV2 mPublishResultV2;

    public MsgWrapperTask(@NonNull MessageDataV2 messageDataV2, @NonNull Bundle bundle) {
        this.messageDataV2 = Objects.requireNonNull(messageDataV2);
        this.mBundle = Objects.requireNonNull(bundle);
    }

    public static void stopTransmission(MsgWrapperTask msgWrapperTask) {
        msgWrapperTask.stopTransmission();
    }

    public static PublishResultV2 getPublishResult(MsgWrapperTask msgWrapperTask) {
        return msgWrapperTask.mPublishResultV2;
    }

    @Override
    public IPublishMsgAction addPublishResult(PublishResultV2 publishResultV2) {
        if (publishResultV2 != null) {
            this.mPublishResultV2 = publishResultV2;
        } else {
            Log.e(TAG, "addPublishResult upgradeResult null");
        }
        return this;
    }

    @Override
    public IPublishMsgAction addPublishOptions(Parcelable messageOptions) {
        if (messageOptions != null) {
            this.mMessageOptions = messageOptions;
        } else {
            Log.e(TAG, "addPublishOptions messageOptions null");
        }
        return this;
    }

    @Override
    public IPublishMsgAction addPublishTopicName(String topicName) {
        if (TextUtils.isEmpty(topicName)) {
            Log.e(TAG, "addPublishTopicName topicName null");
        } else {
            this.mTopicName = topicName;
        }
        return this;
    }

    @Override
    public void run() {
        /*
         * case 1 : directly publish message (message wrapper not effective)
         */
        if (messageDataV2 != null && messageDataV2.getMsgDataType() == 0) {
            executePublishNormalData();
        } else if (messageDataV2 != null && messageDataV2.getMsgDataType() == 1) {
            /*
             * case 2 : should be used message wrapper task
             */
            executePublishLinkData();
        } else {
            Log.e(TAG, "execute error : messageDataV2 null or msgDataType error");
        }
    }

    private void executePublishLinkData() {
        // The payload arrives as a SharedMemory stored under this key. The finally block below
        // closes it on every path, including the early returns.
        SharedMemory sharedMemory = mBundle.getParcelable("msg_share_memory");
        try {
            ByteBuffer byteBuffer = sharedMemory.mapReadOnly();
            // The number of readable bytes in the read-only mapping; this is the whole message
            // size.
            int totalSize = byteBuffer.limit() - byteBuffer.position();
            // For example, an empty region (0 bytes) or 2 MiB is reported to the app as a failure
            // and nothing is published.
            if (totalSize <= INVALID_MESSAGE_LINKDATA_SIZE || totalSize > MEM_MSG_MAX_SIZE) {
                Log.e(TAG, "sharedMemory size error : " + totalSize);
                /*
                 * case 1 : if invalid message size , get sharedMemory error reused publish api error (system error)
                 */
                MessageDataV2 messageDataV2 = new MessageDataV2();
                messageDataV2.setMsgDataType(1);
                Bundle bundle = new Bundle();
                mPublishResultV2.onSendFailed(messageDataV2, bundle, 3106000);
            } else { // totalSize > INVALID_MESSAGE_LINKDATA_SIZE

                byte[] sourceMsg = new byte[totalSize];
                // Copies the whole mapping onto the heap so that parts can be sliced from one
                // array.
                byteBuffer.get(sourceMsg);
                short msgId = generateMsgId();

                // A value of 0 means no usable MTU is known; returning here also keeps the
                // division below from using 0.
                int fitableMtu = DevRepoNative.getFitableMtu();
                Log.d(TAG, "DevRepoNative getFitableMtu size :" + fitableMtu);
                if (fitableMtu == 0) {
                    Log.e(TAG, "Get fitable mtu error");
                    MessageDataV2 messageDataV2 = new MessageDataV2();
                    messageDataV2.setMsgDataType(1);
                    Bundle bundle = new Bundle();
                    mPublishResultV2.onSendFailed(messageDataV2, bundle, 3105000);
                    return;
                }

                // The stopTransmission method reference serves as the MsgWrapperPartNotify, so a
                // failure callback for this message ends the part loop.
                MsgWrapperResult msgWrapperResult = new MsgWrapperResult(msgId, mPublishResultV2, this::stopTransmission);

                // A payload that fits goes out as a single part with header (msgId, 1, 1). Its
                // success callback then sums to 1, which equals the expected total of 1.
                if (totalSize <= fitableMtu) {
                    /*
                     * case 1 : directly publish by msgId
                     */
                    Log.i(TAG, "direct publish msg");
                    MessageDataV2 msg = generateMessageData(msgId, (short) 1, (short) 1, sourceMsg);
                    int publishRs = publishByNative(mTopicName, mMessageOptions, msg, msgWrapperResult, totalSize);
                    if (publishRs == 0) {
                        return;
                    }
                    Log.e(TAG, "nativePublishUpgrade publishRs error, stop task, publishRs: " + publishRs);
                    // When the native call is refused, the loop is blocked and the failure goes
                    // through the same result object, so the app hears about it only once.
                    isStopTransmission = true;
                    msgWrapperResult.onSendFailed(msg, publishRs);
                    return;
                }

                // For example, 70000 bytes with an MTU of 32768 gives ceil(2.14) = 3 parts of
                // 32768, 32768 and 4464 bytes.
                int totalMsgPartSize = (int) Math.ceil(((double) totalSize) / fitableMtu);
                Log.d(TAG, "MsgWrapperTask msgId { " + totalMsgPartSize + " }, msgId { " + msgId + " }");
                /*
                 * case 1 : composite message by msgId
                 */
                for (int i = 1; i < totalMsgPartSize + 1; ++i) {
                    if (isStopTransmission) {
                        Log.i(TAG, "msg wrapper task end");
                        return;
                    }
                    byte[] msgPart;
                    if (i == totalMsgPartSize) {
                        // The last part takes the remainder: 70000 - 2 * 32768 = 4464 in the
                        // example above.
                        int msgPartSize = totalSize - ((i - 1) * fitableMtu);
                        msgPart = new byte[msgPartSize];
                        System.arraycopy(sourceMsg, (i - 1) * fitableMtu, msgPart, 0, msgPartSize);
                        MessageDataV2 msg = generateMessageData(msgId, (short) totalMsgPartSize, (short) i, msgPart);
                        Log.d(TAG, "msgId :" + msgId + ", msgPartSize : " + msgPartSize + ", i :" + i);
                        int publishRs = publishByNative(mTopicName, mMessageOptions, msg, msgWrapperResult, totalSize);
                        if (publishRs != 0) {
                            Log.e(TAG, "nativePublishUpgrade publishRs error, stop task, publishRs : " + publishRs);
                            isStopTransmission = true;
                            msgWrapperResult.onSendFailed(msg, publishRs);
                        }
                    } else {
                        // Every part except the last is exactly one MTU long, starting at offset
                        // (i - 1) * MTU.
                        msgPart = new byte[fitableMtu];
                        System.arraycopy(sourceMsg, (i - 1) * fitableMtu, msgPart, 0, fitableMtu);
                        MessageDataV2 msg = generateMessageData(msgId, (short) totalMsgPartSize, (short) i, msgPart);
                        Log.d(TAG, "msgId : " + msgId + ", msgPartSize :" + fitableMtu + ", i :" + i);
                        int publishRs = publishByNative(mTopicName, mMessageOptions, msg, msgWrapperResult, totalSize);
                        if (publishRs != 0) {
                            Log.e(TAG, "nativePublishUpgrade publishRs error, stop task, publishRs : " + publishRs);
                            isStopTransmission = true;
                            // The loop does not break here; the stop flag set above makes the next
                            // iteration return.
                            msgWrapperResult.onSendFailed(msg, publishRs);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "MsgWrapperTask run error : " + e.getMessage());
            try {
                mPublishResultV2.onSendFailed(new MessageDataV2().setMsgDataType(1), new Bundle(), 3106000);
            } catch (Exception ex) {
                Log.e(TAG, "onSendFailed error : " + ex.getMessage());
            }
        } finally {
            Log.d(TAG, "release sharedMemory");
            sharedMemory.close();
        }
    }

    private void executePublishNormalData() {
        // Unsplit data carries no part header, and its type-0 callbacks are passed straight
        // through, so no stop notifier is needed.
        MsgWrapperResult msgWrapperResult = new MsgWrapperResult(INVALID_TASK_ID, mPublishResultV2, null);
        // The native publish result is not checked here; outcomes arrive only through
        // msgWrapperResult.
        publishByNative(mTopicName, mMessageOptions, messageDataV2, msgWrapperResult, INVALID_MESSAGE_LINKDATA_SIZE);
    }

    private MessageDataV2 generateMessageData(short msgId, short totalPartInfo, short currentNum, byte[] msgPart) {
        // Writes msgId, total and current in that order, in big-endian, matching what
        // MsgPartInfo.parseMsgPartInfo expects.
        ByteBuffer byteBuffer = ByteBuffer.allocate(6);
        byteBuffer.putShort(msgId);
        byteBuffer.putShort(totalPartInfo);
        byteBuffer.putShort(currentNum);
        byte[] baseMsg = byteBuffer.array();
        return new MessageDataV2().setBaseData(baseMsg)
                .setExtendData(msgPart)
                .setMsgDataType(1);
    }

    private short generateMsgId() {
        // The counter is shared across tasks. When its low 16 bits reach Short.MAX_VALUE it is
        // reset to 0, so returned ids run from 0 to 32766 and then wrap.
        AtomicInteger taskId = MsgCenterWrapper.getWrapper().getTaskCounter();
        if ((short) taskId.get() == Short.MAX_VALUE) {
            taskId.set(0);
        }
        short msgId = (short) taskId.getAndIncrement();
        Log.i(TAG, StringFormatter.concat(msgId, "msgId = "));
        return msgId;
    }

    private void stopTransmission() {
        isStopTransmission = true;
    }

    /**
     * Chooses the native V2 or V3 call from the runtime type of the options field. With any other
     * options type no native call is made, and 0 is returned.
     */
    private int publishByNative(String topicName, @NonNull Parcelable parcelableMessageOptions,
                                @NonNull MessageDataV2 message, @Nullable MsgWrapperResult svrAsyncResult, int totalSize) {
        int publishRs = 0;
        if (mMessageOptions instanceof MessageOptionsV2) {
            publishRs = MessageCenterNative.nativePublishV2(mTopicName, (MessageOptionsV2)mMessageOptions, message, svrAsyncResult, totalSize);
        }
        if (mMessageOptions instanceof MessageOptionsV3) {
            publishRs = MessageCenterNative.nativePublishV3(mTopicName, (MessageOptionsV3)mMessageOptions, message, svrAsyncResult, totalSize);
        }
        return publishRs;
    }

    /**
     * Lets the result object tell the task to stop sending the remaining parts.
     */
    public interface MsgWrapperPartNotify {
        void onPartNotifyStop();
    }

    /**
     * One instance per publish. The native layer calls it back for each message or part sent, and
     * it turns those callbacks into at most one success or one first failure for the app.
     */
    public class MsgWrapperResult implements PublishResult {
        private final short msgId;
        private final PublishResultV2 publishResultV2;
        private final MsgWrapperPartNotify msgWrapperPartNotify;
        /**
         * Set by the first failure of this message id, so later failures for it are dropped.
         */
        private boolean isRepeatReport = false;
        /**
         * The running sum of the part numbers acknowledged so far; compared with 1 + 2 + ... +
         * total to detect that every part has arrived.
         */
        private int calculateSum = 0;

        public MsgWrapperResult(short msgId, PublishResultV2 publishResultV2, MsgWrapperPartNotify msgWrapperPartNotify) {
            this.msgId = msgId;
            this.msgWrapperPartNotify = msgWrapperPartNotify;
            this.publishResultV2 = publishResultV2;
        }

        /**
         * Returns the triangular number totalPart * (totalPart + 1) / 2, for example 6 for 3
         * parts.
         */
        private int getTotalCalculateSum(short totalPart) {
            int totalSum = 0;
            for (short i = 1; i <= totalPart; ++i) {
                totalSum = totalSum + i;
            }
            Log.d(TAG, StringFormatter.concat(totalSum, "getTotalCalculateSum totalSum: "));
            return totalSum;
        }

        /*
         *
         * case 1 : if send to lower level error, stop transition task and notify to app
         * case 2 : some msg task send failed , stop transition task
         * case 3 : some msg task send success, but some task send failed, will notify to app
         * case 4 : all msg parts send success , but in lower level maybe error occurred
         */
        @Override
        public void onSendFailed(MessageDataV2 parcelMessageDataV2, int errorCode) {
            Log.d(TAG, StringFormatter.concat(errorCode, "onSendFailed reasonCode: "));
            if (parcelMessageDataV2 != null && parcelMessageDataV2.getMsgDataType() == 1) {
                ByteBuffer byteBuffer = ByteBuffer.wrap(parcelMessageDataV2.getBaseData());
                short partMsgId = byteBuffer.getShort();
                // The part header starts with the message id; callbacks for another message id are
                // logged and ignored.
                if (msgId == partMsgId) {
                    if (!isRepeatReport) { // if some task return send failed, get last one --> task send failed ---> get to send notify linkdata send failed and notify to app
                        Log.d(TAG, "onSendFailed report by msgId { " + partMsgId + " }");
                        // Reached only for type-1 results, whose notifier is this task's
                        // stopTransmission, so no further parts are sent.
                        msgWrapperPartNotify.onPartNotifyStop();
                        isRepeatReport = true;
                        try {
                            Bundle bundle = new Bundle();
                            MessageDataV2 message = new MessageDataV2().setMsgDataType(1);
                            // The app gets a new empty type-1 message instead of the failed part,
                            // with the native error code.
                            getPublishResult(MsgWrapperTask.this).onSendFailed(message, bundle, errorCode);
                        } catch (RemoteException e) {
                            Log.e(TAG, "onSendSuccess error : " + e.getMessage());
                        }
                    } else {
                        Log.i(TAG, "ingore MsgWrapperResult onSendFailed again report");
                    }
                } else {
                    Log.e(TAG, "onSendFailed get msgId error, msgId { " + msgId + " } not equal partMsgId { " + partMsgId + " }");
                }
            } else if (parcelMessageDataV2 != null && parcelMessageDataV2.getMsgDataType() == 0) {
                // Type-0 results are forwarded unchanged, since unsplit sends have no parts to
                // track.
                try {
                    getPublishResult(MsgWrapperTask.this).onSendFailed(parcelMessageDataV2, new Bundle(), errorCode);
                } catch (RemoteException e) {
                    Log.e(TAG, "onSendSuccess error : " + e.getMessage());
                }
            } else {
                Log.e(TAG, "MsgWrapperResult onSendFailed, check messageData content it");
            }
        }

        /*
         * case 1 : receive all success --> get sequence msgPart arrived success ---> get to send arrived and notify to app
         */
        @Override
        public void onSendSuccess(MessageDataV2 parcelMessageDataV2, int arriveCode) {
            Log.d(TAG, StringFormatter.concat(arriveCode, "onSendSuccess arriveCode : "));
            if (parcelMessageDataV2 != null && parcelMessageDataV2.getMsgDataType() == 1) {
                ByteBuffer byteBuffer = ByteBuffer.wrap(parcelMessageDataV2.getBaseData());
                short getMsgId = byteBuffer.getShort();
                short totalPart = byteBuffer.getShort();
                short currentNum = byteBuffer.getShort();
                if (msgId == getMsgId) {
                    // For example, with 3 parts the acknowledgements add 1, 2 and 3 to give 6.
                    // That equals getTotalCalculateSum(3), so one success is reported after the
                    // last part.
                    calculateSum = calculateSum + currentNum;
                    Log.d(TAG, "calculateSum num : " + calculateSum);
                    if (calculateSum == getTotalCalculateSum(totalPart)) {
                        try {
                            Log.i(TAG, "mPublishResultV2 onSendSuccess");
                            Bundle bundle = new Bundle();
                            MessageDataV2 message = new MessageDataV2().setMsgDataType(1);
                            getPublishResult(MsgWrapperTask.this).onSendSuccess(message, bundle, arriveCode);
                        } catch (RemoteException e) {
                            Log.e(TAG, "onSendSuccess error : " + e.getMessage());
                        }
                    }
                }
            } else if (parcelMessageDataV2 !=  null && parcelMessageDataV2.getMsgDataType() == 0) {
                try {
                    getPublishResult(MsgWrapperTask.this).onSendSuccess(parcelMessageDataV2, new Bundle(), arriveCode);
                } catch (RemoteException e) {
                    Log.e(TAG, "onSendSuccess error : " + e.getMessage());
                }
            } else {
                Log.e(TAG, "onSendSuccess messageData is error : messageData null or msgDataType error");
            }
        }
    }

}
