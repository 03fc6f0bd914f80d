/*
 * Process-wide client for the remote message center. It looks up the service binder through
 * ContinuityServiceManager and offers publish, large-payload publish, subscribe, unsubscribe and
 * unpublish calls, each forwarding to that binder and returning its int result. The service
 * reference and alive flag are shared state: a death recipient clears both under the instance
 * lock, and every public operation first retries the lookup when the flag is false. An operation
 * returns 1201000 when no binder is available and 1202000 when the remote call throws
 * RemoteException. The nested interfaces let callers that only implement the older MessageData
 * methods receive V2 callbacks.
 */
package com.xiaomi.notification.messagecenter;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.xiaomi.continuity.messagecenter.IMessageCenter;
import com.xiaomi.continuity.messagecenter.ISubscriberListenerV2;
import com.xiaomi.continuity.messagecenter.MessageData;
import com.xiaomi.continuity.messagecenter.MessageDataV2;
import com.xiaomi.continuity.messagecenter.MessageOptions;
import com.xiaomi.continuity.messagecenter.MessageOptionsV2;
import com.xiaomi.continuity.messagecenter.PublishResult;
import com.xiaomi.continuity.netbus.utils.Log;

import java.util.Objects;

public class PublisherManager {

    private static final int PROP_SUPPORT_LINK_DATA = 1;

    /**
     * Implementers must provide the MessageData methods. The V2 defaults copy base and extend data
     * into a new MessageData and drop the Bundle extras, so a publishV2 success reaches
     * onSendSuccess(MessageData, int) with the restored payload in its extend data.
     */
    public interface IPublishResult {
        void onSendFailed(MessageData data, int reason);

        void onSendSuccess(MessageData data, int reason);

        default void onSendFailed(MessageDataV2 data, Bundle extra, int reason) {
            Log.i(TAG, "default by onSendFailed");
            MessageData messageData = new MessageData();
            messageData.setBaseData(data.getBaseData());
            messageData.setExtendData(data.getExtendData());
            onSendFailed(messageData, reason);
        }

        default void onSendSuccess(MessageDataV2 data, Bundle extra, int reason) {
            Log.i(TAG, "default by onSendSuccess");
            MessageData messageData = new MessageData();
            messageData.setBaseData(data.getBaseData());
            messageData.setExtendData(data.getExtendData());
            onSendSuccess(messageData, reason);
        }
    }

    public interface SubscriberListener {
        void onSubscribe(String topicName, String pkg, MessageData message);

        /**
         * Same conversion for incoming messages; the message type and any extras are not passed to
         * the single-argument version.
         */
        default void onSubscribe(String topicName, String pkg, MessageDataV2 message) {
            MessageData messageData = new MessageData();
            messageData.setExtendData(message.getExtendData());
            messageData.setBaseData(message.getBaseData());
            onSubscribe(topicName, pkg, messageData);
        }
    }

    public interface DeathCallback {
        void onBinderDied();
    }

    private static final String TAG = "message-center-PublisherManager";

    private IMessageCenter mService;

    private Context mContext;

    private boolean isServiceAlive = false;

    /**
     * Called after the service state is cleared on a binder death; registerDeathCallback replaces
     * it, and null means no callback.
     */
    private DeathCallback mDeathCallback = null;

    /**
     * 注册接口回调
     */
    public synchronized void registerDeathCallback(DeathCallback deathCallback) {
        this.mDeathCallback = deathCallback;
    }

    private static PublisherManager sInstance = null;
    private String mCurrentPkg;
    /**
     * With a null context no field is set and mContext stays null, so every later
     * initRemoteService returns at once and each operation returns 1201000.
     */
    private PublisherManager(Context context) {
        if (null==context) {
            Log.e(TAG,"PublisherManager get context null");
        } else {
            mContext = context;
            mCurrentPkg = context.getPackageName();
            initRemoteService(context);
        }
    }

    /**
     * Only the first context takes effect; contexts passed on later calls are ignored.
     */
    public static synchronized PublisherManager getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new PublisherManager(context);
        }
        return sInstance;
    }

    private void initRemoteService(Context context) {

        if (null == context) {
            Log.e(TAG,"initRemoteService error: context is null");
            return;
        }
        // retry starts at 1, so the loop body runs once: one lookup, which can block for about 3
        // seconds inside getService, and, on failure, a 50 ms sleep before giving up.
        int retry =1;
        while(retry-->0) {
            IBinder remoteBinder = ContinuityServiceManager.getServiceManager(context)
                    .getService("continuty_message_center");

            if (null != remoteBinder) {
                mService = IMessageCenter.Stub.asInterface(remoteBinder);
                if (mService!=null) {
                    Log.i(TAG,"mService is alive,  break." );
                    break;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Log.e(TAG,"initRemoteService error : " + e.getMessage());
            }
        }
        // isServiceAlive becomes true only here, with a non-null service; a failed death link
        // below undoes both.
        if (null != mService) {
            isServiceAlive = true;
            try {
                // A new recipient is registered on each successful lookup. It clears the state
                // under the instance lock so it cannot interleave with a synchronized operation,
                // then invokes the death callback outside that lock.
                mService.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        Log.e(TAG,"initRemoteService binderDied");
                        synchronized (PublisherManager.this) {
                            markServiceDead(PublisherManager.this);
                            clearService(PublisherManager.this);
                        }
                        if(null!=getDeathCallback(PublisherManager.this)) {
                            getDeathCallback(PublisherManager.this).onBinderDied();
                        }
                    }
                }, 0);
            } catch (RemoteException e) {
                Log.e(TAG,"initRemoteService e : " + e.getMessage());
                // linkToDeath throws when the binder is already dead, so the state is cleared and
                // the next operation tries the lookup again.
                markServiceDead(this);
                clearService(this);
            }
        } else {
            Log.e(TAG,"PublisherManager get mService error");
        }
    }

    public synchronized int addSubscribeListener(String topicName, SubscriberListener subscriberListener) {
        Log.i(TAG, "addSubscribeListener topicName : " + topicName);
        // Because public operations are synchronized, a lookup triggered here blocks every other
        // operation on this manager until it finishes.
        if (!isServiceAlive) {
            initRemoteService(mContext);
        }
        if (null == mService) {
            Log.e(TAG,"subscribeMessage error : mService is null");
            return 1201000;
        }
        try {
            // The stub's onSubscribe runs on a binder thread, and this method returns the
            // service's own result code.
            return mService.addSubscribeListenerV2(topicName, mCurrentPkg, new ISubscriberListenerV2.Stub() {
                @Override
                public void onSubscribe(String tn, String pkgName, MessageDataV2 message, Bundle extra)
                        throws android.os.RemoteException {
                    try {
                        // For type-1 messages the payload travels in the shared-memory extra; it
                        // is parsed back into bytes and put in extend data before the listener
                        // sees it. A message whose region is missing is dropped without calling
                        // the listener.
                        if (null != message
                                && message.getMsgDataType() == 1) {
                            Log.i(TAG, "onSubscribe MSG_DATA_SUPPORT_LINK_TYPE");
                            SharedMemory sharedMemory = null;
                            if (null != extra) {
                                sharedMemory = (SharedMemory) extra.getParcelable("msg_share_memory");
                            }
                            if (null == sharedMemory) {
                                Log.e(TAG, "onSubscribe sharedMemory null");
                                return;
                            }
                            byte[] data = SharedMemoryUtils.parseSharedMemoryToByteArrays(sharedMemory);
                            message.setExtendData(data);
                        }
                        subscriberListener.onSubscribe(tn, pkgName, message);
                    } catch (Exception exception) {
                        Log.e(TAG, "onSubscribe callback error", exception);
                    }
                }
            });
        } catch (RemoteException ex) {
            ex.printStackTrace();;
        }
        // Reached only after addSubscribeListenerV2 threw RemoteException.
        return 1202000;
    }

    public synchronized int publish(String topicName, MessageOptions messageOptions, MessageData msgData,
                                    IPublishResult publishResult) {
        Objects.requireNonNull(topicName);
        Objects.requireNonNull(msgData);
        Objects.requireNonNull(messageOptions);
        Objects.requireNonNull(publishResult);

        if (!isServiceAlive) {
            initRemoteService(mContext);
        }

        try {
            if (null == mService) {
                Log.e(TAG,"message-center sdk publishMessage error : mService is null");
                return 1201000;
            }
            // The older path sends MessageData to the service directly and relays both results to
            // publishResult unchanged.
            return mService.publish(topicName, mCurrentPkg, messageOptions, msgData, new PublishResult.Stub() {
                @Override
                public void onSendFailed(MessageData data, int reasonCode) throws RemoteException {
                    Log.i(TAG, "message-center sdk onSendFailed");
                    publishResult.onSendFailed(data, reasonCode);
                }

                @Override
                public void onSendSuccess(MessageData data, int reasonCode) throws RemoteException {
                    Log.i(TAG, "message-center sdk OnSendSuccess");
                    publishResult.onSendSuccess(data, reasonCode);
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, "message-center sdk publishMessage RemoteException : " + e.getMessage());
            return 1202000;
        }
    }

    /**
     * Only msgData's extend data is sent, through shared memory and capped at 1,048,576 bytes; the
     * base data and type of the given message are not used. Each call builds a fresh
     * MsgWrapperController, and if its constructor cannot link to the binder's death, the result
     * is 1202000.
     */
    public synchronized int publishV2(String topicName,
                                      MessageOptionsV2 messageOptions,
                                      MessageDataV2 msgData, 
                                      IPublishResult publishResult) {
        Objects.requireNonNull(topicName);
        Objects.requireNonNull(messageOptions);
        Objects.requireNonNull(msgData);
        Objects.requireNonNull(publishResult);
        if (!isServiceAlive) {
            initRemoteService(mContext);
        }
        if (null == mService) {
            Log.e(TAG, "message-center sdk publishUpgrade error : mService is null");
            return 1201000;
        }
        try {
            MsgWrapperController mPublishMsg = new MsgWrapperController(mService, mCurrentPkg);
            mPublishMsg.addPublishOptions(messageOptions)
                    .addPublishResult(publishResult)
                    .addPublishTopicName(topicName);
            return mPublishMsg.publishLinkData(msgData.getExtendData());
        } catch (RemoteException e) {
            Log.d(TAG, "publishUpgrade RemoteException : " + e.getMessage());
        }
        return 1202000;
    }

    public synchronized int removeSubscribeListener(String topicName) {
        Log.i(TAG,"unSubscribe :" + topicName);
        if (!isServiceAlive) {
            initRemoteService(mContext);
        }
        try {
            if (null == mService) {
                Log.e(TAG, "subscribeMessage error : mService is null");
                return 1201000;
            }
            // Returns the service's own result code for the removal.
            return mService.removeSubscribeListener(topicName, mCurrentPkg);
        } catch (RemoteException e) {
            Log.e(TAG,"unSubscribe e: "  + e.getMessage());
        }
        return 1202000;
    }

    public synchronized int unPublish(String topicName) {
        if (!isServiceAlive) {
            initRemoteService(mContext);
        }
        try {
            if (null == mService) {
                Log.e(TAG,"subscribeMessage error : mService is null");
                return 1201000;
            }
            // Returns the service's own result code for the unpublish.
            return mService.unPublish(topicName, mCurrentPkg);
        } catch (RemoteException e) {
            Log.e(TAG,"unPublishMessage e : " + e.getMessage());
        }
        return 1202000;
    }

    private static DeathCallback getDeathCallback(PublisherManager publisherManager) {
        return publisherManager.mDeathCallback;
    }

    /**
     * These static helpers take the instance so the anonymous death recipient can update its
     * fields; the death path calls them while holding the instance lock.
     */
    private static void markServiceDead(PublisherManager publisherManager) {
        publisherManager.isServiceAlive = false;
    }

    private static void clearService(PublisherManager publisherManager) {
        publisherManager.mService = null;
    }
}
