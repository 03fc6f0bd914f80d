/*
 * A process-wide singleton that wraps the platform NfcAdapter and a vendor adapter whose class and
 * methods are bound by reflection. init queues the setup on a single-thread executor. The setup
 * gets the platform adapter, binds four reflective methods, records the result in a static
 * three-state support flag and tells registered listeners when that flag changes. The public
 * operations first check isSupportMiNfc and then queue their reflective call on the same executor,
 * so they run after init in the order they were submitted. Their boolean or int result says only
 * that the call was queued. deInit cancels, resets the flag and shuts the executor down.
 */
package com.wrapper.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.SystemProperties;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.utils.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class NfcHelper {
    public static final String TAG = "lyra-NfcHelperTag";
    private NfcAdapter mNfcAdapter;

    private Object miNfcAdapterInstance;
    private Method mStartWaitTransmitMethod;

    private Method mSaveLocalUrlMethod;
    private Method mCancleWaitTransmitMethod;
    private Method mDeleteLocalUrlMethod;
    private Context mContext;
    private ExecutorService mExecutor;

    /**
     * The set is synchronized, but iterating it, and checking before adding, also lock on the set
     * itself so that they stay atomic.
     */
    private final Set<NfcSupportChangeListener> mSupportChangeSet = Collections.synchronizedSet(new HashSet<>());
    /**
     * Static, so every caller sees the same NfcSupportType value. NONE means not yet determined,
     * and isSupportMiNfc starts a lazy init when it sees it.
     */
    private static final AtomicInteger mIsSupportSpecialNfc = new AtomicInteger(0);
    // 3501004: not initialized yet, 3501007: initialization in progress
    private final AtomicInteger mInitResult = new AtomicInteger(3501004);
    /**
     * The state listeners were last told about. notifySupportChange compares it with the current
     * state so that it fires only on a change.
     */
    private final AtomicInteger mLastIsSupportSpecialNfc = new AtomicInteger(mIsSupportSpecialNfc.get());

    public int cancelWaitTransmit() {
        return cancelWaitTransmit(true);
    }

    /**
     * If multi is true, the cancel is queued and 0 is returned at once. If false, it runs on the
     * calling thread and the result of the reflective call is returned: 0, or 3501002 if it threw.
     * 3501003 is returned whenever isSupportMiNfc is false.
     */
    public int cancelWaitTransmit(boolean multi) {
        Log.i(TAG, "cancelWaitTransmit,multi:" + multi);
        if (!isSupportMiNfc(mContext)) {
            return 3501003;
        }
        if (multi) {
            mExecutor.execute(this::doCancelWaitTransmit);
        } else {
            return doCancelWaitTransmit();
        }
        return 0;
    }

    /**
     * Interface definition for a callback to be invoked when nfc support state
     * has changed.
     *
     */
    public interface NfcSupportChangeListener {
        /**
         * Called when the nfc support state has changed.
         * @param bSupport The current nfc support state.
         * @return bRet remove if return true
         */
        boolean onNfcSupportChange(boolean bSupport);
    }

    private NfcHelper() {

    }

    /**
     * Holder idiom: INSTANCE is built when the holder class is first loaded. JVM class
     * initialization guarantees a single instance even with concurrent first calls.
     */
    public static class NfcHelperHolder {
        private static final NfcHelper INSTANCE = new NfcHelper();

        private NfcHelperHolder() {
        }

        public static NfcHelper  getInstance2() {
            return INSTANCE;
        }
    }

    public static NfcHelper getInstance() {
        return NfcHelperHolder.getInstance2();
    }

    /**
     * Runs on the executor right after initNfcAdapter. The cheap property and feature check comes
     * before any reflection. A missing platform adapter returns early and leaves the support flag
     * as it was. Every other path sets it to TRUE or FALSE.
     */
    private int initMiNfcAdapter() {
        if (mNfcAdapter == null) {
            return 3501004;
        }
        if (mContext == null) {
            return 3501006;
        }
        if (!isMiTouchSupported()) {
            Log.e(TAG, "MiNfcAdapter is not supported");
            mIsSupportSpecialNfc.set(NfcSupportType.NFC_MITOUCH_SUPPORT_FALSE);
            return 3501001;
        }
        // The default covers the exception path, so a failed lookup reports the same code as an
        // unsupported device.
        int retCode = 3501001;
        try {
            // Resolve the system MiNfcAdapter and its methods via reflection
            Class<?> cls = Class.forName(NfcConstants.MI);
            Constructor<?> constructor = cls.getDeclaredConstructor(Context.class);
            this.miNfcAdapterInstance = constructor.newInstance(mContext);

            this.mStartWaitTransmitMethod = cls.getDeclaredMethod("startWaitTransmit",
                    String.class, int.class, int.class);
            this.mSaveLocalUrlMethod = cls.getDeclaredMethod("saveLocalUrl",  String.class);
            this.mCancleWaitTransmitMethod = cls.getDeclaredMethod("cancelWaitTransmit");
            this.mDeleteLocalUrlMethod = cls.getDeclaredMethod("deleteLocalUrl");
            // TRUE is set only after all four method lookups succeed. If any lookup throws, the
            // instance may already be built, but the flag becomes FALSE.
            mIsSupportSpecialNfc.set(NfcSupportType.NFC_MITOUCH_SUPPORT_TRUE);
            retCode = 0;
            Log.i(TAG, "MiNfcAdapter init suc");
        } catch (Exception e) {
            Log.e(TAG, "MiNfcAdapter: " + e);
            mIsSupportSpecialNfc.set(NfcSupportType.NFC_MITOUCH_SUPPORT_FALSE);
        }

        return retCode;
    }

    private void initNfcAdapter(@NonNull Context context) {

        // The application context is stored so that the long-lived singleton does not keep an
        // Activity or Service context alive.
        mContext = context.getApplicationContext();
        try {
            this.mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
        } catch (Exception e) {
            Log.e(TAG, "mNfcAdapter: " + e);
        }

        // Leaving NONE means submitNfcInit then stores 3501004 in mInitResult. The next init or
        // isSupportMiNfc call with a context therefore tries the whole setup again.
        if (mNfcAdapter == null) {
            mIsSupportSpecialNfc.set(NfcSupportType.NFC_MITOUCH_SUPPORT_NONE);
            Log.e(TAG, "NFC is may not available on this device.");
        }

    }


    /**
     * Reads a boolean feature flag through a system class loaded by name. The class is passed as
     * the receiver because the method is looked up and called as a static method. Any failure,
     * such as a missing class or method, gives false.
     */
    public static boolean isDeviceSupportedTapShare() {
        boolean ret = false;
        try {
            Class<?> cls = Class.forName("miui.os.HyperOSCustFeatureResolve");
            Method getBooleanMethod = cls.getDeclaredMethod("getBoolean", String.class, boolean.class);
            getBooleanMethod.setAccessible(true);
            Boolean bRet = (Boolean) getBooleanMethod.invoke(cls, "mishare_support_tapshare", false);
            Log.i(TAG, "current device support tapshare: " + bRet);

            // Boolean.TRUE.equals maps a null or false result to false.
            ret = Boolean.TRUE.equals(bRet);
        } catch (Exception e) {
            Log.w(TAG, "get tapshare support devices failed!" + e);
        }

        return ret;
    }

    public static boolean isMiTouchSupported() {
        // If the vendor read-only property equals "1", the reflective feature lookup is skipped.
        return SystemProperties.get("ro.vendor.nfc.mitouch", "0").equals("1") || isDeviceSupportedTapShare();
    }

    /**
     * On the first call, while the flag is NONE and a context is given, this queues init and
     * returns false, because init finishes asynchronously. A null context only reports the current
     * flag.
     */
    public static boolean isSupportMiNfc(@Nullable Context context) {

        if (mIsSupportSpecialNfc.get() == NfcSupportType.NFC_MITOUCH_SUPPORT_NONE && context != null) {
            Log.i(TAG, "nfcAdapter is not init, init it");
            NfcHelper.getInstance().init(context);
        }

        return mIsSupportSpecialNfc.get() == NfcSupportType.NFC_MITOUCH_SUPPORT_TRUE;
    }

    private void doDeleteLocalUrl() {

        try {
            mDeleteLocalUrlMethod.invoke(miNfcAdapterInstance);
        } catch (Exception e) {
            Log.e(TAG, "deleteLocalUrl err: " + e);
        }
    }

    /**
     * Called on the executor after each setup. NONE and FALSE both count as unsupported for
     * listeners, and only TRUE is passed as true.
     */
    private void notifySupportChange() {
        if (mLastIsSupportSpecialNfc.get() == mIsSupportSpecialNfc.get()) {
            return;
        }
        Log.i(TAG, "notifySupportChange: " + mIsSupportSpecialNfc.get() + ",listener cnt:" + mSupportChangeSet.size());
        boolean isSupport = mIsSupportSpecialNfc.get() == NfcSupportType.NFC_MITOUCH_SUPPORT_TRUE;

        // The last state is updated even when no listeners are registered. A listener registered
        // later is not told the state that has already been recorded.
        mLastIsSupportSpecialNfc.set(mIsSupportSpecialNfc.get());
        if (mSupportChangeSet.isEmpty()) {
            return;
        }

        // Iterating a Collections.synchronizedSet needs a manual lock. Listeners that return true
        // are collected and removed after the loop, so the set is not changed while it is being
        // iterated.
        synchronized (mSupportChangeSet) {
            List<NfcSupportChangeListener> removeList = new ArrayList<>();
            for (NfcSupportChangeListener listener : mSupportChangeSet) {
                if (!listener.onNfcSupportChange(isSupport)) {
                    continue;
                }
                removeList.add(listener);
            }
            if (!removeList.isEmpty()) {
                Log.i(TAG, "notifySupportChange end ,remove listener cnt:" + removeList.size());
                removeList.forEach(mSupportChangeSet::remove);
            }
        }
    }



    /**
     * The executor is created lazily by submitNfcInit and is created again after deInit has nulled
     * it.
     */
    private void checkExecutors() {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
    }

    private void submitNfcInit(@NonNull Context context) {
        checkExecutors();

        // Setup order: platform adapter, reflective binding, listener notification, and only then
        // the result. init keeps seeing 3501007 until the listeners have been told.
        mExecutor.execute(() -> {
            initNfcAdapter(context);
            int ret = initMiNfcAdapter();
            notifySupportChange();
            mInitResult.set(ret);
            Log.i(TAG, "submitNfcInit ret:" + ret);
        });
    }

    private int doCancelWaitTransmit() {
        int retCode = 0;
        try {
            mCancleWaitTransmitMethod.invoke(miNfcAdapterInstance);

        } catch (Exception e) {
            Log.e(TAG, "cancelWaitTransmit err: " + e);
            retCode = 3501002;
        }
        return retCode;
    }

    /**
     * The cancel is queued before shutdown, and shutdown still runs tasks that were submitted
     * earlier. It just refuses new ones. Always returns 0.
     */
    public int deInit() {
        Log.d(TAG, "deInit:" + mIsSupportSpecialNfc.get());
        cancelWaitTransmit();
        mIsSupportSpecialNfc.set(NfcSupportType.NFC_MITOUCH_SUPPORT_NONE);

        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }
        // back to "not initialized yet", so the next init runs again
        mInitResult.set(3501004);
        return 0;
    }


    public int deleteLocalUrl() {
        Log.i(TAG, "deleteLocalUrl");
        if (!isSupportMiNfc(mContext)) {
            return 3501003;
        }
        mExecutor.execute(this::doDeleteLocalUrl);
        return 0;
    }


    /**
     * Returns 0 if the support flag is already known. The first caller wins the compare-and-set,
     * queues setup and gets 3501004 back. A concurrent caller during setup also gets 3501004. A
     * caller after a failed setup that left the flag NONE gets the stored code. For example, if
     * there is no platform adapter, mInitResult goes back to 3501004 and the next init queues
     * setup again.
     */
    public int init(@NonNull Context context) {
        Log.i(TAG, "init:" + mIsSupportSpecialNfc.get());
        if (mIsSupportSpecialNfc.get() != NfcSupportType.NFC_MITOUCH_SUPPORT_NONE) {
            Log.w(TAG, "has inited return!");
            return 0;
        }

        int ret = 3501004;
        if (mInitResult.compareAndSet(3501004, 3501007)) {
            submitNfcInit(context);
        } else {
            if (mInitResult.get() != 3501007) {
                ret = mInitResult.get();
            }
        }

        return ret;
    }


    /**
     * False when there is no platform adapter. Otherwise it reports whether NFC is switched on in
     * the system settings.
     */
    public boolean isNfcEnable() {
        if (mNfcAdapter == null) {
            return false;
        }

        return mNfcAdapter.isEnabled();
    }


    /**
     * Checking and adding under the same lock lets a duplicate registration be detected and
     * logged, and not silently ignored by the set.
     */
    public void registerSupportChangeListener(@NonNull NfcSupportChangeListener listener) {
        Log.i(TAG, "registerSupportChangeListener: " + listener);

        synchronized (mSupportChangeSet) {
            if (!mSupportChangeSet.contains(listener)) {
                mSupportChangeSet.add(listener);
            } else {
                Log.w(TAG, "listener is already exist," + listener);
            }
        }
    }

    /**
     * Always formats the receive template, whatever the caller would later select. Returns true
     * once queued, and the reflective result is only logged.
     */
    public boolean saveLocalUrl(String deviceId, String advData) {
        Log.i(TAG, "saveLocalUrl: " + deviceId + "," + advData);
        if (!isSupportMiNfc(mContext)) {
            return false;
        }
        mExecutor.execute(() -> {
            try {

                // Example: deviceId "d1" and advData "a b" fill the slots as deviceid=d1 and
                // advdata=a+b, because URLEncoder encodes a space as "+".
                Boolean bRet = (Boolean) mSaveLocalUrlMethod.invoke(miNfcAdapterInstance,
                        String.format(NfcConstants.NFC_URL_RCV, deviceId, URLEncoder.encode(advData, "UTF-8") ));
                if (bRet != null) {
                    Log.i(TAG, "saveLocalUrl ret: " + bRet);
                }
            } catch (Exception e) {
                Log.e(TAG, "saveLocalUrl err: " + e);
            }
        });

        return true;
    }

    /**
     * The low two bits of targetSel pick the URL template, and bits 2 and 3 pick the target type.
     * nfcSel is passed through unchanged.
     */
    public boolean startWaitTransmit(String deviceId, String advData, int nfcSel, int targetSel) {

        Log.i(TAG, StringConcatUtils.concat("startWaitTransmit2: ", deviceId, ",", advData,",").toString() + nfcSel + "," + targetSel);
        if (!isSupportMiNfc(mContext)) {
            return false;
        }
        mExecutor.execute(() -> {

            String url = null;
            // Example: targetSel 6 selects the send template (6 & 3 = 2) and type 4 (bit 2 set,
            // bit 3 clear).
            int type = NfcUtils.getOptTargetType(targetSel);
            try {
                url = String.format(NfcUtils.chooseUrl(targetSel), deviceId, URLEncoder.encode(advData, "UTF-8"));
                Boolean bRet = (Boolean) mStartWaitTransmitMethod.invoke(miNfcAdapterInstance,
                        url, nfcSel, type);

                if (bRet != null) {
                    Log.i(TAG, "startWaitTransmit ret: " + bRet);
                    if (!bRet) {
                        Log.i(TAG, "try again first stop!");
                        // The cancel runs synchronously because this task is already on the
                        // single-thread executor. A queued cancel would only run after this retry.
                        cancelWaitTransmit(false);

                        bRet = (Boolean) mStartWaitTransmitMethod.invoke(miNfcAdapterInstance,
                                url, nfcSel, type);
                        if (bRet != null) {
                            Log.i(TAG, "try again startWaitTransmit ret: " + bRet);
                        }
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "startWaitTransmit err: " + e);
            }
        });

        return true;
    }


    /**
     * Removing under the lock keeps removal from interleaving with the iteration in
     * notifySupportChange.
     */
    public void unRegisterSupportChangeListener(@NonNull NfcSupportChangeListener listener) {
        Log.i(TAG, "unRegisterSupportChangeListener: " + listener);
        synchronized (mSupportChangeSet) {
            mSupportChangeSet.remove(listener);
        }

    }
}
