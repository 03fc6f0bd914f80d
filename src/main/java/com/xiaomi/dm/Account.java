/*
 * Holds the process-wide device-management state and sends every gateway request. init wires in
 * the region, a background handler thread, optional Firebase messaging on phones and pads, a login
 * listener and the device id, then schedules a randomly delayed pull timer. The request methods
 * check the initialized flag and, all but deleteDevice, the login state. They then obtain
 * credentials through takeTokenInfo and a device id through takeDid, serialize a request with Gson
 * and send it through DmGatewayClient. Credentials and did are cached behind separate read-write
 * locks for callers on different threads. Failures come back as JSON from buildErrorJson rather
 * than as exceptions, and destroy undoes init and clears both caches.
 */
package com.xiaomi.dm;

import account.AccountNotifier;
import account.AccountServiceConnection;
import account.Credentials;
import account.TaskExecutor;
import account.XiaomiAccountMonitor;

import account2.AccountListener;

import tasks.AppDisabledTask;
import tasks.DidLoadTask;
import tasks.PullTask;

import api.device.DmGatewayClient;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Base64;

import com.google.android.gms.common.internal.Preconditions;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.xiaomi.dm.constant.ErrCode;
import com.xiaomi.dm.handler.DeviceListHandler;
import com.xiaomi.dm.log.Logger;
import com.xiaomi.dm.retrofit.bean.DeleteDeviceRequest;
import com.xiaomi.dm.retrofit.bean.PullDeviceListRequest;
import com.xiaomi.dm.retrofit.bean.ReturnResult;
import com.xiaomi.dm.retrofit.bean.UpdateDeviceInfoRequest;
import com.xiaomi.dm.retrofit.bean.UpdateFcmTokenInfoRequest;

import utils.AbstractChannel;
import utils.ConnectedAdvTask;
import utils.StringUtils;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import mitv.system.MitvDevice;

import x3.PushApp;
import x3.PushAppOptions;

public final class Account {
    /**
     * Eagerly created singleton; DMClient reaches this object only through getInstance, so all
     * state below is shared process-wide.
     */
    public static final Account instance = new Account();

    public Context context;
    public String lyraDid;
    public DMClient.DeviceType deviceType = DMClient.DeviceType.UNKNOWN;
    public DMClient.BizCode bizCode;
    /**
     * Keeps the value 5 set by the constructor until init overwrites it; it is sent as the maximum
     * device count of each pull request.
     */
    public int pullUpperLimit;

    /**
     * Cached device id; null before first use and "" after destroy, both of which takeDid treats
     * as empty and so resolves again.
     */
    public String did;
    /**
     * Guards only the did field, so getDid and updateDid never block on token access.
     */
    public final ReentrantReadWriteLock didLock = new ReentrantReadWriteLock();
    /**
     * Cached service credentials; null means takeTokenInfo must fetch them again on its next call.
     */
    public Credentials tokenInfo;
    public final ReentrantReadWriteLock tokenInfoLock = new ReentrantReadWriteLock();

    /**
     * Backoff state used by startGetFcmTokenTimer; its attempts counter grows with each delayed
     * start and is capped at 24.
     */
    public final AbstractChannel fcmTokenTimerBackoff;
    /**
     * Separate backoff for sendFcmTokenToServer, so retries of sending a token do not advance the
     * timer's attempt count.
     */
    public final AbstractChannel fcmTokenSendBackoff;

    public FirebaseMessaging firebaseMessaging;
    public HandlerThread handlerThread;
    public AppDisabledTask handler;
    public AccountNotifier loginManager;
    public AccountListener accountListener;
    public DeviceListHandler deviceListHandler;
    /**
     * Set by init and cleared by destroy with compareAndSet, so only one of several concurrent
     * calls does the work; request methods read it to reject calls before init.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);

    public Account() {
        // exponential backoff: 5s initial, 3min maximum, factor 2
        AbstractChannel.Builder timerBuilder = new AbstractChannel.Builder();
        TimeUnit seconds = TimeUnit.SECONDS;
        timerBuilder.baseMillis = seconds.toMillis(5L);
        TimeUnit minutes = TimeUnit.MINUTES;
        long timerMaxMillis = timerBuilder.maxBackoffMillis = minutes.toMillis(3L);
        timerBuilder.multiplier = 2;
        timerBuilder.jitter = true;
        // Cannot trigger with the constants above (3 minutes > 5 seconds) but keeps the builder
        // invariant if the values are edited.
        if (timerMaxMillis < timerBuilder.baseMillis) {
            throw new IllegalStateException("Initial backoff cannot be more than maximum");
        }
        this.fcmTokenTimerBackoff = new AbstractChannel(timerBuilder);
        AbstractChannel.Builder sendBuilder = new AbstractChannel.Builder();
        sendBuilder.baseMillis = seconds.toMillis(5L);
        long sendMaxMillis = sendBuilder.maxBackoffMillis = minutes.toMillis(3L);
        sendBuilder.multiplier = 2;
        sendBuilder.jitter = true;
        if (sendMaxMillis < sendBuilder.baseMillis) {
            throw new IllegalStateException("Initial backoff cannot be more than maximum");
        }
        this.fcmTokenSendBackoff = new AbstractChannel(sendBuilder);
        this.pullUpperLimit = 5;
    }

    public static Account getInstance() {
        return instance;
    }

    /**
     * Arguments are stored before validation, so even a rejected call leaves context, deviceType
     * and the other fields set. Example: region UNKNOWN logs an error, resets the flag and returns
     * without starting a thread, so a later call with valid values can still initialize.
     */
    public void init(Context context, String lyraDid, DMClient.DeviceType deviceType, DMClient.BizCode bizCode, DMClient.Region region, int pullUpperLimit) {
        if (initialized.compareAndSet(false, true)) {
            try {
                Logger.i("com.xiaomi.dm", String.format("dm init, lyraDid:%s, devType:%s, region:%s, pullUpperLimit:%d", ConnectedAdvTask.mask(1, 4, lyraDid), deviceType, region, Integer.valueOf(pullUpperLimit)));
                // The application context is kept so the singleton does not hold an activity or
                // service beyond its lifetime.
                this.context = context.getApplicationContext();
                this.lyraDid = lyraDid;
                this.deviceType = deviceType;
                this.bizCode = bizCode;
                this.pullUpperLimit = pullUpperLimit;

                if (deviceType == DMClient.DeviceType.UNKNOWN || region == DMClient.Region.UNKNOWN) {
                    Logger.e("com.xiaomi.dm", "init failed, invalid deviceType:" + deviceType + " or region:" + region);
                    initialized.set(false);
                    return;
                }
                DmGatewayClient.INSTANCE.configure(region);
                // The looper of this thread drives the handler that receives the pull and FCM
                // timer messages; destroy and the failure path quit it.
                this.handlerThread = new HandlerThread("DM-HandlerThread");
                this.handlerThread.start();
                this.handler = new AppDisabledTask(this, handlerThread.getLooper());
                // Firebase is set up only for PHONE and PAD device types; isFcm gates both this
                // and the FCM token timer below.
                if (isFcm()) {
                    Logger.i("com.xiaomi.dm", "init fcm instance");
                    Preconditions.checkNotEmpty("YOUR_FIREBASE_API_KEY", "ApiKey must be set.");
                    Preconditions.checkNotEmpty("YOUR_FIREBASE_APPLICATION_ID", "ApplicationId must be set.");
                    PushAppOptions firebaseOptions = new PushAppOptions("YOUR_FIREBASE_APPLICATION_ID",
                            "YOUR_FIREBASE_API_KEY", null, null, null, null, "dm-sdk");
                    PushApp.initialize(context.getApplicationContext(), "dm-sdk", firebaseOptions);
                    PushApp firebaseApp = PushApp.getInstance();
                    firebaseApp.checkNotDeleted();

                    // Cached here so later FCM work can use the messaging component of this
                    // dedicated "dm-sdk" app.
                    this.firebaseMessaging = firebaseApp.components.get(FirebaseMessaging.class);
                }
                AccountListener listener = new AccountListener();
                listener.account = this;
                this.accountListener = listener;
                // Double-checked creation so concurrent initializers share one AccountNotifier
                // instance.
                if (AccountNotifier.instance == null) {
                    synchronized (AccountNotifier.class) {
                        if (AccountNotifier.instance == null) {
                            AccountNotifier.instance = new AccountNotifier(context);
                        }
                    }
                }
                AccountNotifier notifier = AccountNotifier.instance;
                this.loginManager = notifier;
                AccountListener registeredListener = this.accountListener;
                Objects.requireNonNull(registeredListener);
                // The listener list is locked because other threads also add and remove listeners
                // through it.
                synchronized (notifier.listeners) {
                    notifier.listeners.add(registeredListener);
                }

                // TVs derive the did synchronously from the hashed MAC; other types resolve it on
                // the task executor so init does not block.
                if (isTv()) updateDid(getTvDid());
                else TaskExecutor.execute(new DidLoadTask(this, 0));
                // Started after the handler exists; startPullTimer does nothing while handler is
                // null.
                startPullTimer();
                if (isFcm()) startGetFcmTokenTimer(false);
            } catch (Exception ex) {
                // Resets the flag so init can be retried; fields already assigned keep their
                // values.
                initialized.set(false);
                if (handlerThread != null) {
                    handlerThread.quit();
                }
                Logger.e("com.xiaomi.dm", "init failed, ex:", ex);
            }
        } else {
            Logger.i("com.xiaomi.dm", "dm initialized");
        }
    }

    public void destroy() {
        // Only the call that flips the flag from true to false runs the teardown; later calls just
        // log.
        if (initialized.compareAndSet(true, false)) {
            try {
                Logger.i("com.xiaomi.dm", "dm destroy");
                AccountNotifier notifier = this.loginManager;
                if (notifier != null) {
                    AccountListener listener = this.accountListener;
                    Objects.requireNonNull(listener);
                    synchronized (notifier.listeners) {
                        notifier.listeners.remove(listener);
                    }
                }
                // Removes the Firebase app that init created for phones and pads.
                if (isFcm()) PushApp.getInstance().delete();
                stopPullTimer();
                if (handlerThread != null) {
                    Logger.i("com.xiaomi.dm", "quit handler-thread");
                    handlerThread.quit();
                }
                // Clearing both caches forces a fresh token and did lookup after a later init.
                updateTokenInfo(null);
                updateDid("");
            } catch (Exception ex) {
                Logger.e("com.xiaomi.dm", "destroy failed, ex:", ex);
            }
        } else {
            Logger.i("com.xiaomi.dm", "dm destroyed");
        }
    }

    /**
     * Fetches a new token rather than returning the cached one: the cached "miconnect" auth token
     * is invalidated first so fetchServiceToken cannot reuse it. When no account is logged in or
     * the fetch fails, null is stored, so the next takeTokenInfo call tries again.
     */
    public void refreshServiceToken() {
        AccountNotifier notifier = this.loginManager;
        if (notifier != null) {
            XiaomiAccountMonitor accountMonitor = notifier.monitor;
            android.accounts.Account account;
            // currentAccount is read under the monitor's own lock, matching how the monitor guards
            // it.
            synchronized (accountMonitor) {
                account = accountMonitor.currentAccount;
            }
            Credentials credentials;
            if (account == null) {
                Logger.w("com.xiaomi.dm", "device is not Login, can not refresh serviceToken");
                credentials = null;
            } else {
                AccountManager accountManager = accountMonitor.accountManager;
                accountManager.invalidateAuthToken("com.xiaomi", accountManager.peekAuthToken(account, "miconnect"));
                credentials = accountMonitor.fetchServiceToken();
            }
            if (credentials == null) {
                Logger.e("com.xiaomi.dm", "refresh service token failed");
            } else {
                Logger.i("com.xiaomi.dm", "refresh service token success");
            }
            updateTokenInfo(credentials);
        }
    }

    /**
     * Unlike refreshServiceToken it does not invalidate first, so a cached auth token may be
     * returned. The result, even null, replaces the cached credentials.
     */
    public void getServiceToken() {
        AccountNotifier notifier = this.loginManager;
        if (notifier != null) {
            Credentials credentials = notifier.monitor.fetchServiceToken();
            if (credentials == null) {
                Logger.e("com.xiaomi.dm", "get service token failed");
            } else {
                Logger.i("com.xiaomi.dm", "get service token success");
            }
            updateTokenInfo(credentials);
        }
    }

    /**
     * Lazy accessor: returns the cached credentials, or fetches once and returns whatever was
     * stored, which may still be null.
     */
    public Credentials takeTokenInfo() {
        Credentials credentials = getTokenInfo();
        if (credentials == null) {
            getServiceToken();
            credentials = getTokenInfo();
        }
        return credentials;
    }

    public Credentials getTokenInfo() {
        tokenInfoLock.readLock().lock();
        try {
            return this.tokenInfo;
        } finally {
            tokenInfoLock.readLock().unlock();
        }
    }

    public void updateTokenInfo(Credentials credentials) {
        tokenInfoLock.writeLock().lock();
        try {
            this.tokenInfo = credentials;
        } finally {
            tokenInfoLock.writeLock().unlock();
        }
    }

    /**
     * Derives a 16-character id from the device MAC and falls back to lyraDid when the MAC is null
     * or hashing fails.
     */
    public String getTvDid() {
        String deviceId = MitvDevice.getDeviceMac();
        if (deviceId != null) {
            try {
                byte[] dataBytes = deviceId.getBytes();
                byte[] sha1Bytes = MessageDigest.getInstance("SHA1").digest(dataBytes);
                // SHA1 yields 20 bytes, which URL-safe Base64 turns into 28 characters including
                // one '=' pad. Keeping the first 16 characters encodes the first 12 bytes of the
                // hash.
                deviceId = Base64.encodeToString(sha1Bytes, Base64.URL_SAFE).substring(0, 16);
                Logger.i("com.xiaomi.dm", "get tv did:" + ConnectedAdvTask.mask(1, 4, deviceId));
                return deviceId;
            } catch (Exception ex) {
                Logger.e("com.xiaomi.dm", "get tv did failed, ex:", ex);
            }
        }
        return this.lyraDid;
    }

    /**
     * Returns the cached did when set. Otherwise it binds to the account service and waits for its
     * did, falling back to lyraDid. Any exception, such as the 5-second wait timing out, returns
     * "" without caching, so the next call tries again.
     */
    public String takeDid() {
        String did = getDid();
        if (!StringUtils.isEmpty(did)) {
            return did;
        }
        try {
            AccountServiceConnection accountServiceConnection = new AccountServiceConnection(this.context);
            Logger.i("com.xiaomi.dm", "bind account service");
            Intent bindIntent = new Intent("com.xiaomi.account.action.BIND_XIAOMI_ACCOUNT_SERVICE").setPackage("com.xiaomi.account");
            boolean didBind;
            try {
                didBind = accountServiceConnection.context.bindService(bindIntent, accountServiceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception ex) {
                Logger.e("com.xiaomi.dm", "bind failed, ex:", ex);
                didBind = false;
            }
            String xiaomiDid;
            // A bind failure caches lyraDid, so later calls no longer try to bind.
            if (!didBind) {
                Logger.e("com.xiaomi.dm", "bind failed when take did, use lyraDid");
                xiaomiDid = this.lyraDid;
            } else {
                // Blocks the calling thread for up to 5 seconds until the service connection
                // completes the future.
                xiaomiDid = accountServiceConnection.future.get(5L, TimeUnit.SECONDS);
                if (StringUtils.isEmpty(xiaomiDid)) {
                    Logger.e("com.xiaomi.dm", "did is empty, use lyraDid");
                    xiaomiDid = this.lyraDid;
                }
            }
            updateDid(xiaomiDid);
            return xiaomiDid;
        } catch (Exception ex) {
            Logger.e("com.xiaomi.dm", "take did failed, ex:", ex);
        }
        return "";
    }

    public String getDid() {
        didLock.readLock().lock();
        try {
            return this.did;
        } finally {
            didLock.readLock().unlock();
        }
    }

    public void updateDid(String did) {
        didLock.writeLock().lock();
        try {
            this.did = did;
        } finally {
            didLock.writeLock().unlock();
        }
    }

    public String getLyraDid() {
        return lyraDid;
    }

    public boolean isTv() {
        return deviceType == DMClient.DeviceType.TV;
    }

    /**
     * Only PHONE and PAD count; TV, SOUND, MI_AUTOMOTIVE and UNKNOWN skip every Firebase step.
     */
    public boolean isFcm() {
        return deviceType == DMClient.DeviceType.PHONE || deviceType == DMClient.DeviceType.PAD;
    }

    /**
     * Unlike the other requests it skips the login check and goes straight to the token, so a
     * missing login shows up as TOKEN_INVALID.
     */
    public String deleteDevice() {
        Logger.i("com.xiaomi.dm", "delete device");
        if (!initialized.get()) {
            Logger.e("com.xiaomi.dm", "not init yet");
            return buildErrorJson(ErrCode.NOT_INIT);
        }
        Credentials credentials = takeTokenInfo();
        if (credentials == null) {
            Logger.e("com.xiaomi.dm", "token is empty");
            return buildErrorJson(ErrCode.TOKEN_INVALID);
        }
        String did = takeDid();
        if (StringUtils.isEmpty(did)) {
            Logger.e("com.xiaomi.dm", "did is empty");
            return buildErrorJson(ErrCode.INNER_ERROR);
        }
        DeleteDeviceRequest request = new DeleteDeviceRequest();
        request.setBizCode(this.bizCode.getCode());
        request.setDeviceType(this.deviceType.getValue());
        request.setDid(did);
        // The caller-supplied lyraDid is sent next to the resolved did, which can differ from it
        // on TVs or when the account service answers.
        request.setOriginDid(this.lyraDid);
        String rcvData = DmGatewayClient.INSTANCE.deleteDevice(credentials, new Gson().toJson(request), true);
        return rcvData;
    }

    /**
     * Pushes a successful pull result to the registered handler. With retry true, a non-zero code
     * triggers one more pull with retry false, so at most two requests are made. Exceptions,
     * including a malformed response, are logged and swallowed.
     */
    public void pull(boolean retry) {
        try {
            if (!this.loginManager.isLoggedIn()) {
                Logger.w("com.xiaomi.dm", "logged out when pull");
                return;
            }
            String rcvData = pullDeviceList();
            Gson gson = new Gson();
            // Parses through PullResultType so the generic result is typed; error JSON from
            // buildErrorJson parses the same way and ends up with a non-zero code.
            ReturnResult resultData = gson.fromJson(rcvData, new PullResultType().getType());
            if (resultData.getCode() == 0) {
                String jsonData = gson.toJson(resultData.getResult());
                // Read once into a local so a concurrent registerDeviceListHandler call cannot
                // swap the handler between the null check and the call.
                DeviceListHandler listHandler = deviceListHandler;
                if (listHandler != null) {
                    listHandler.onHandleDeviceList(jsonData);
                }
                return;
            }
            if (retry) pull(false);
        } catch (Exception ex) {
            Logger.e("com.xiaomi.dm", "pull failed, ex:", ex);
        }
    }

    /**
     * Same single-retry scheme as pull: a non-zero code from deleteDevice, including its locally
     * built errors, causes exactly one more attempt.
     */
    public void delete(boolean retry) {
        try {
            String rcvData = deleteDevice();
            Type type = new DeleteResultType().getType();
            Gson gson = new Gson();
            ReturnResult resultData = gson.fromJson(rcvData, type);
            if (retry && resultData.getCode() != 0) delete(false);
        } catch (Exception ex) {
            Logger.e("com.xiaomi.dm", "delete failed, ex:", ex);
        }
    }

    /**
     * Checks run in order init, login, token, did, and the first failure decides the error code;
     * for example a logged-in user with no token gets TOKEN_INVALID before the did is looked up.
     */
    public String pullDeviceList() {
        Logger.i("com.xiaomi.dm", "pull device list");
        if (!initialized.get()) {
            Logger.e("com.xiaomi.dm", "not init yet");
            return buildErrorJson(ErrCode.NOT_INIT);
        }
        if (!this.loginManager.isLoggedIn()) {
            Logger.e("com.xiaomi.dm", "not login yet");
            return buildErrorJson(ErrCode.NOT_LOGIN);
        }
        Credentials credentials = takeTokenInfo();
        if (credentials == null) {
            Logger.e("com.xiaomi.dm", "token is empty");
            return buildErrorJson(ErrCode.TOKEN_INVALID);
        }
        String did = takeDid();
        if (StringUtils.isEmpty(did)) {
            Logger.e("com.xiaomi.dm", "did is empty");
            return buildErrorJson(ErrCode.INNER_ERROR);
        }
        PullDeviceListRequest request = new PullDeviceListRequest();
        request.setBizCode(this.bizCode.getCode());
        request.setDid(did);
        request.setMaxNum(this.pullUpperLimit);
        String rcvData = DmGatewayClient.INSTANCE.pullDeviceInfo(credentials, new Gson().toJson(request), true);
        return rcvData;
    }

    /**
     * pushPolicy is forwarded unchanged; DMClient passes 0 when the caller omits it.
     */
    public String updateDeviceInfo(String deviceInfo, int pushPolicy) {
        Logger.i("com.xiaomi.dm", "update device info");
        if (!initialized.get()) {
            Logger.e("com.xiaomi.dm", "not init yet");
            return buildErrorJson(ErrCode.NOT_INIT);
        }
        if (!this.loginManager.isLoggedIn()) {
            Logger.e("com.xiaomi.dm", "not login yet");
            return buildErrorJson(ErrCode.NOT_LOGIN);
        }
        Credentials credentials = takeTokenInfo();
        if (credentials == null) {
            Logger.e("com.xiaomi.dm", "token is empty");
            return buildErrorJson(ErrCode.TOKEN_INVALID);
        }
        String did = takeDid();
        if (StringUtils.isEmpty(did)) {
            Logger.e("com.xiaomi.dm", "did is empty");
            return buildErrorJson(ErrCode.INNER_ERROR);
        }
        UpdateDeviceInfoRequest request = new UpdateDeviceInfoRequest();
        request.setDid(did);
        request.setDeviceInfo(deviceInfo);
        request.setDeviceType(this.deviceType.getValue());
        request.setBizCode(this.bizCode.getCode());
        request.setOriginDid(this.lyraDid);
        request.setPushPolicy(pushPolicy);
        // Only phones and pads mark the message push type, so other device types leave it unset.
        if (isFcm()) request.setMsgPushType("fcm");
        String rcvData = DmGatewayClient.INSTANCE.updateDevice(credentials, new Gson().toJson(request), true);
        return rcvData;
    }

    /**
     * A false isRealTime posts message 22 with the token at once. A true isRealTime posts it after
     * a backoff delay: attempts 0 uses nextInterval(0) and becomes 1, and after 24 attempts every
     * delay uses nextInterval(24). Nothing is sent when handler is null, i.e. before init.
     */
    public void sendFcmTokenToServer(String token, boolean isRealTime) {
        Message message = Message.obtain();
        message.what = 22;
        message.obj = token;

        if (!isRealTime) {
            if (handler != null) {
                Logger.i("com.xiaomi.dm", "send fcm token to server");
                handler.sendMessage(message);
            }
        } else {
            if (handler != null) {
                Logger.i("com.xiaomi.dm", "delay sending fcm token to server");
                long nextTime;
                long attempts = fcmTokenSendBackoff.attempts;
                if (attempts < 24) {
                    fcmTokenSendBackoff.attempts = 1L + attempts;
                    nextTime = fcmTokenSendBackoff.nextInterval(attempts);
                } else {
                    nextTime = fcmTokenSendBackoff.nextInterval(24);
                }
                handler.sendMessageDelayed(message, nextTime);
            }
        }
    }

    /**
     * Posts message 20 now, or with isRealTime true after a backoff delay, using the same
     * 24-attempt cap as sendFcmTokenToServer but its own counter.
     */
    public void startGetFcmTokenTimer(boolean isRealTime) {
        if (!isRealTime) {
            if (handler != null) {
                Logger.i("com.xiaomi.dm", "start GetFcmTokenTimer");
                handler.sendEmptyMessage(20);
            }
        } else {
            if (handler != null) {
                Logger.i("com.xiaomi.dm", "delay starting GetFcmTokenTimer");
                long nextTime;
                long attempts = fcmTokenTimerBackoff.attempts;
                if (attempts < 24) {
                    fcmTokenTimerBackoff.attempts = 1L + attempts;
                    nextTime = fcmTokenTimerBackoff.nextInterval(attempts);
                } else {
                    nextTime = fcmTokenTimerBackoff.nextInterval(24);
                }
                handler.sendEmptyMessageDelayed(20, nextTime);
            }
        }
    }

    /**
     * Posts message 21 right away; unlike the start method it has no delayed form.
     */
    public void stopGetFcmTokenTimer() {
        if (handler != null) {
            Logger.i("com.xiaomi.dm", "stop GetFcmTokenTimer");
            handler.sendEmptyMessage(21);
        }
    }

    public final String updateFcmToken(String token) {
        Logger.i("com.xiaomi.dm", "update fcm token");
        if (!initialized.get()) {
            Logger.e("com.xiaomi.dm", "not init yet");
            return buildErrorJson(ErrCode.NOT_INIT);
        }
        if (!this.loginManager.isLoggedIn()) {
            Logger.e("com.xiaomi.dm", "not login yet");
            return buildErrorJson(ErrCode.NOT_LOGIN);
        }
        Credentials credentials = takeTokenInfo();
        if (credentials == null) {
            Logger.e("com.xiaomi.dm", "token is empty");
            return buildErrorJson(ErrCode.TOKEN_INVALID);
        }
        String did = takeDid();
        if (StringUtils.isEmpty(did)) {
            Logger.e("com.xiaomi.dm", "did is empty");
            return buildErrorJson(ErrCode.INNER_ERROR);
        }
        UpdateFcmTokenInfoRequest request = new UpdateFcmTokenInfoRequest();
        XiaomiAccountMonitor accountMonitor = this.loginManager.monitor;
        android.accounts.Account account;
        synchronized (accountMonitor) {
            account = accountMonitor.currentAccount;
        }
        // The uid is the logged-in account name parsed as a number.
        request.setUid(Long.valueOf(account == null ? null : account.name));
        request.setDid(did);
        request.setBizCode(this.bizCode.getCode());
        request.setToken(token);
        String rcvData = DmGatewayClient.INSTANCE.updateFcmToken(credentials, new Gson().toJson(request), true);
        return rcvData;
    }

    /**
     * Schedules message 10 once, at a random delay so different devices do not all pull at the
     * same moment.
     */
    public void startPullTimer() {
        if (handler != null) {
            Logger.i("com.xiaomi.dm", "start PullTimer");
            int maxRandomSeconds = 24 * 60 * 60 * 1000;
            // nextInt(86,400,000) returns 0 to 86,399,999, which sendEmptyMessageDelayed reads as
            // milliseconds, so the delay is just under 24 hours.
            handler.sendEmptyMessageDelayed(10, (new SecureRandom()).nextInt(maxRandomSeconds));
        }
    }

    public void stopPullTimer() {
        if (handler != null) {
            Logger.i("com.xiaomi.dm", "stop PullTimer");
            handler.sendEmptyMessage(11);
        }
    }

    /**
     * Runs the pull on the task executor rather than the handler thread, so takeDid's wait of up
     * to 5 seconds and the network call do not block the looper.
     */
    public void handlePull(boolean retry) {
        TaskExecutor.execute(new PullTask(this, retry));
    }

    /**
     * Produces the same code and message JSON that pull and delete parse from the gateway, so
     * callers handle local and remote errors alike.
     */
    public static String buildErrorJson(ErrCode errCode) {
        ReturnResult result = new ReturnResult();
        result.setCode(errCode.getCode());
        result.setMessage(errCode.getMessage());
        Gson gson = new Gson();
        return gson.toJson(result);
    }

    /**
     * Plain assignment with no lock; a later call replaces the previous handler.
     */
    public void registerDeviceListHandler(DeviceListHandler handler) {
        deviceListHandler = handler;
    }
}
