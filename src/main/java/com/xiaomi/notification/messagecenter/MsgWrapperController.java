/*
 * Carries one large-payload publish from a byte array to the remote message center through shared
 * memory. A caller sets the topic, options and result listener with the chained add methods, then
 * calls publishLinkData. That call copies the bytes into a read-only SharedMemory region and sends
 * an empty type-1 MessageDataV2 whose extras carry the region, along with a PublishUpgradeEntity
 * callback. The region and the death link made in the constructor are released when the service
 * reports success or failure; if the service process dies first, binderDied closes the region.
 * Each instance holds the state of a single publish.
 */
package com.xiaomi.notification.messagecenter;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.system.ErrnoException;
import android.system.OsConstants;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.messagecenter.IMessageCenter;
import com.xiaomi.continuity.messagecenter.IPublishMsgAction;
import com.xiaomi.continuity.messagecenter.MessageDataV2;
import com.xiaomi.continuity.messagecenter.MessageOptionsV2;
import com.xiaomi.continuity.messagecenter.PublishResultV2;
import com.xiaomi.continuity.netbus.utils.Log;

import java.nio.ByteBuffer;
import java.util.NoSuchElementException;
import java.util.Objects;

class MsgWrapperController implements IPublishMsgAction<PublisherManager.IPublishResult>, IBinder.DeathRecipient {

    private static final String TAG = "message-center-MsgWrapperController";
    /**
     * Keeping the recipient in a field gives linkToDeath and unlinkToDeath the same object, which
     * unlinking needs in order to find the registration; the method reference routes deaths to
     * binderDied.
     */
    private IBinder.DeathRecipient mDeathRecipient = this::binderDied;
    private PublisherManager.IPublishResult mIPublishResult;
    private Parcelable mMessageOptions;
    private String mTopicName;
    private final String mPkg;
    private final IMessageCenter mIMessageCenter;
    private SharedMemory mSharedMemory;
    /**
     * 1024 * 1024 = 1,048,576 bytes is the largest payload publishLinkData accepts.
     */
    private static final int MEM_MSG_MAX_SIZE = 1024 * 1024;
    private static final String MEM_MSG_FILE_NAME = "lyra_publish_msg_file";

    @Override
    public IPublishMsgAction addPublishResult(@NonNull PublisherManager.IPublishResult iPublishResult) {
        Objects.requireNonNull(iPublishResult);
        this.mIPublishResult = iPublishResult;
        return this;
    }

    public MsgWrapperController(@NonNull IMessageCenter iMessageCenter, String pkg) throws RemoteException {
        this.mPkg = pkg;
        this.mIMessageCenter = iMessageCenter;
        // linkToDeath throws RemoteException when the service is already dead, so construction
        // fails and no controller is created.
        iMessageCenter.asBinder().linkToDeath(mDeathRecipient, 0);
    }

    private static String getTag() {
        return TAG;
    }

    /**
     * Called from both result callbacks. unlinkToDeath throws NoSuchElementException when the
     * recipient is no longer registered, for example after the binder died, and that case is only
     * logged.
     */
    private void releaseAfterPublish() {
        releaseShareMemory();
        try {
            mIMessageCenter.asBinder().unlinkToDeath(mDeathRecipient, 0);
        } catch (NoSuchElementException exception) {
            Log.w(TAG, "releaseAfterPublish death link already removed");
        }
    }

    /**
     * Leaves the field set, so a second call reaches getSize on a closed region; that throws, and
     * the catch only logs it.
     */
    private void releaseShareMemory() {
        if (mSharedMemory != null) {
            try {
                if (mSharedMemory.getSize() > 0) {
                    mSharedMemory.close();
                }
            } catch (Exception exception) {
                Log.w(TAG, "releaseShareMemory already release, ignore");
            }
        }
    }

    @Override
    public IPublishMsgAction addPublishOptions(@NonNull Parcelable parcelable) {
        this.mMessageOptions = parcelable;
        return this;
    }

    @Override
    public IPublishMsgAction addPublishTopicName(@NonNull String topicName) {
        Objects.requireNonNull(topicName, "topicName is null");
        this.mTopicName = topicName;
        return this;
    }

    @Override
    public void binderDied() {
        // Closes only a region that was allocated; the finally block nulls the field, so the later
        // releaseShareMemory from a result callback skips it.
        if(null != mSharedMemory) {
            try {
                if (mSharedMemory.getSize() > 0) {
                    Log.d(TAG, "binderDied shared memory close");
                    mSharedMemory.close();
                } else {
                    Log.d(TAG, "mSharedMemory not obtain memory");
                }
            } catch (Exception exception) {
                Log.w(TAG, "binderDied Exception : " + exception.getMessage());
            } finally {
                mSharedMemory = null;
            }
        }
    }

    public int publishLinkData(byte[] msgBuffer) {
        Log.d(TAG, "publishLinkData msgBuffer size : " + msgBuffer.length);
        // Topic and options must be set before this call, or a NullPointerException is thrown; the
        // result listener may be left unset, in which case the callback only logs.
        Objects.requireNonNull(mTopicName);
        Objects.requireNonNull(mMessageOptions);
        // An empty buffer returns 3107000, and a 1,048,577-byte buffer returns 3104000, both
        // before any memory is allocated; exactly 1,048,576 bytes passes.
        if (msgBuffer.length <= 0) {
            Log.e(TAG, "publishBigData error, msgBuffer size = 0");
            return 3107000;
        }
        if (msgBuffer.length > MEM_MSG_MAX_SIZE) {
            Log.e(TAG, "publishBigData error, msgBuffer size > 1M");
            return 3104000;
        }
        try {
            // The region is sized exactly to the payload, so the put below fills it completely.
            mSharedMemory = SharedMemory.create(MEM_MSG_FILE_NAME, msgBuffer.length);
            ByteBuffer mappedByteBuffer = mSharedMemory.mapReadWrite();
            mappedByteBuffer.put(msgBuffer);
            // The copy has to come first: once protection drops to PROT_READ, new writable
            // mappings of the region are refused and a receiver can only read it.
            mSharedMemory.setProtect(OsConstants.PROT_READ);
            SharedMemory.unmap(mappedByteBuffer); // the shared memory itself stays open
            Bundle extra = new Bundle();
            extra.putParcelable("msg_share_memory", mSharedMemory);
            // Empty base and extend data with type 1 tell the subscriber side in PublisherManager
            // that the payload is in the msg_share_memory extra.
            MessageDataV2 messageData = new MessageDataV2()
                            .setExtendData(new byte[0])
                            .setBaseData(new byte[0])
                            .setMsgDataType(1);
            if (null != mIMessageCenter) {
                try {
                    // Only MessageOptionsV2 options can be published here; any other Parcelable
                    // falls through to release the region and return 1202000.
                    if (mMessageOptions instanceof MessageOptionsV2) {
                        MessageOptionsV2 messageOptionsV2 = (MessageOptionsV2) this.mMessageOptions;
                        // On this path the shared memory is not released here; it stays open for
                        // the receiver until the publish result arrives or binderDied closes it.
                        return mIMessageCenter.publishV2(mTopicName, mPkg, messageOptionsV2,
                                messageData, extra,
                                new PublishUpgradeEntity(msgBuffer, mIPublishResult));
                    } else {
                        Log.e(TAG, "publishBigData not publishV2");
                    }
                } catch (RemoteException remoteException) {
                    Log.e(TAG, "publishBigData publishV2 error : " + remoteException.getMessage());
                }
            } else {
                Log.e(TAG, "mIMessageCenter is null, release mSharedMemory");
            }
            // Reached when the options have the wrong type, the service reference is null, or
            // publishV2 threw RemoteException.
            releaseShareMemory();
            return 1202000;

        } catch (ErrnoException | IllegalArgumentException ex) {
            Log.e(TAG, "publishUpgrade ErrnoException : " + ex.getMessage());
            releaseShareMemory();
        }
        return 1202000;
    }


    /**
     * An inner class so its callbacks can call the enclosing controller's releaseAfterPublish; it
     * keeps the original bytes to hand back on success.
     */
    public class PublishUpgradeEntity extends PublishResultV2.Stub {
        private final byte[] publishMsg;
        private final PublisherManager.IPublishResult resultV2;

        public PublishUpgradeEntity(byte[] publishMsg,
                                    PublisherManager.IPublishResult resultV2) {
            this.publishMsg = publishMsg;
            this.resultV2 = resultV2;
        }

        @Override
        public void onSendFailed(MessageDataV2 messageData, Bundle extra, int reasonCode)
                throws RemoteException {
            Log.d(getTag(), "onSendFailed reasonCode { " + reasonCode + " }");
            // The release runs before forwarding, so the caller's callback runs after the region
            // is closed and the death link is removed.
            releaseAfterPublish();
            if (null != resultV2) {
                resultV2.onSendFailed(messageData, extra, reasonCode);
            } else {
                Log.e(getTag(), "PublishUpgradeResult onSendFailed upgradeResult is null");
            }
        }

        @Override
        public void onSendSuccess(MessageDataV2 messageData, Bundle extra, int reasonCode)
                throws RemoteException {
            releaseAfterPublish();
            if (null != resultV2) {
                Log.i(getTag(), "sdk onSendSuccess");
                // The service's message carries empty data, so the original bytes are restored
                // into extend data before the caller sees it; the failure path passes the
                // service's message on unchanged.
                messageData.setExtendData(publishMsg).setBaseData(new byte[0])
                        .setMsgDataType(1);
                resultV2.onSendSuccess(messageData, extra, reasonCode);
            } else {
                Log.e(getTag(), "PublishUpgradeResult onSendSuccess upgradeResult is null");
            }
        }
    }
}
