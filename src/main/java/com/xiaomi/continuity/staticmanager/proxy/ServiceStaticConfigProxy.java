/*
 * Tracks one business service's static configuration and reports it to a
 * ServiceStaticProxyListener. An enable expression decides whether the service is enabled, a
 * privacy expression yields a status of 0, 1 or 2, and each service-data config string is turned
 * into a byte array. Work starts when init queues startInit on the StaticThreadManager pool. Every
 * content URI read along the way is registered with one shared ContentObserver, whose onChange
 * queues the matching recompute back onto that pool. The three caches hold the last results, and
 * the recompute methods compare against them to decide whether to call onProxyEnabled,
 * onProxyDisabled or onProxyBusinessServiceInfoChanged.
 */
package com.xiaomi.continuity.staticmanager.proxy;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import account.DispatchTask;

import com.ixleria.wifi.aware.StringAppendHelper;
import com.ixleria.wifi.util.ConfigMessagingRunnable;
import com.wrapper.nfc.NfcHelper;
import com.xiaomi.continuity.VersionFeatureHelper;
import com.xiaomi.continuity.identity.device.DeviceInfo;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.netbus.utils.UIModeUtils;
import com.xiaomi.continuity.staticmanager.StaticThreadManager;
import com.xiaomi.continuity.systemmonitor.NfcMonitor;
import com.xiaomi.continuity.util.CommonUtils;
import com.xiaomi.continuity.util.ComponentKey;
import com.xiaomi.continuity.util.LogicalExpressionEvaluator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 代理类，代理一个业务服务的静态数据发布功能
 */
public class ServiceStaticConfigProxy {
    /**
     * 默认的正则表达式
     */
    private static final String DEFAULT_STATIC_SERVICE_DATA_REGULAR_EXPRESSION =
            "(\\{[^}]*\\}|\\[[^]]*\\])";
    /**
     * TAG
     */
    private static final String TAG = "lyra-staticConfig-staticConfigProxy";
    /**
     * 使能状态缓存
     */
    private boolean mEnableStatusCache;
    /**
     * 插入的服务名
     */
    private final String mServiceName;
    /**
     * 隐私设置的配置
     */
    private final String mPrivacySecurityConfig;
    /**
     * 服务静态数据缓存
     */
    @NonNull
    private final HashMap<String, byte[]> mServiceStaticDataCache;
    /**
     * 隐私设置缓存
     */
    private int mPrivacySecurityCache;
    /**
     * 上下文
     */
    @NonNull
    private final Context mContext;
    /**
     * 内容提供者观察类
     */
    private final ContentObserver mObserver;
    /**
     * 插入的topic名字
     */
    private final String mTopicName;
    /**
     * 业务服务静态配置管理监听器
     */
    @Nullable
    ServiceStaticProxyListener mListener;
    /**
     * 是否已注册Nfc支持状态变化监听器
     */
    private Boolean mHasRegisterNfcSupportChangeListener;
    /**
     * 需要观察的Uri集合
     */
    private final ArrayList<Uri> mEnableUriList;
    /**
     * 隐私设置观察的Uri集合
     */
    private final ArrayList<Uri> mPrivacySucurityUriList;
    /**
     * serviceDataKey和订阅Uri的map，用于感知内容的变化
     */
    private final HashMap<String, ArrayList<Uri>> mServiceDataUriMap;
    /**
     * 服务静态配置信息
     */
    @NonNull
    private final ServiceStaticConfigInfo mServiceStaticConfigInfo;
    /**
     * 使能状态配置
     */
    @Nullable
    private final String mEnableStatusConfig;
    /**
     * 业务服务组件名
     */
    @NonNull
    private final ComponentKey mComponentKey;
    /**
     * Nfc支持状态变化监听器
     */
    private final NfcHelper.NfcSupportChangeListener mNfcSupportChangeObserver;

    /**
     * 业务服务静态配置代理类构造函数
     *
     * @param context                 上下文
     * @param componentKey            业务服务组件名
     * @param serviceStaticConfigInfo service静态配置信息
     * @param topicName               topic名字
     * @param enableStatusConfig      业务服务使能状态配置
     * @param privacySecurityConfig   隐私设置配置
     */
    public ServiceStaticConfigProxy(@NonNull Context context,
                                    @NonNull ComponentKey componentKey,
                                    @NonNull ServiceStaticConfigInfo serviceStaticConfigInfo,
                                    @Nullable String topicName,
                                    @Nullable String enableStatusConfig,
                                    @Nullable String privacySecurityConfig) {
        // Every NFC support report queues a DispatchTask with this proxy and code 2 on the static
        // pool. When support is reported, the registration flag is cleared. This lets
        // isFeatureScheme register the listener again on a later NOT_OK status, and it makes
        // runDestroy skip unregistering it.
        mNfcSupportChangeObserver = nfcSupport -> {
            StaticThreadManager.getInstance().executeRunable(
                    new DispatchTask(this, 2));
            if (nfcSupport) {
                mHasRegisterNfcSupportChangeListener = false;
            }
            return nfcSupport;
        };
        // Content changes arrive on the main looper's Handler. The handler body only logs and then
        // moves the work onto the static thread pool, where the lists and caches are read and
        // updated.
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange);
                Log.i(TAG, "onChange enter uri = " + uri);
                // One URI can sit in several collections, so every matching path runs, in this
                // order: privacy, then enable status, then each service-data key whose list holds
                // it. After runDestroy clears the listener, queued changes stop at the null check.
                StaticThreadManager.getInstance().executeRunable(() -> {
                    if (mListener == null) {
                        Log.e(TAG, "can not get proxy listener");
                        return;
                    }
                    if (mPrivacySucurityUriList.contains(uri)) {
                        onPrivacySecurityChanged();
                    }
                    if (mEnableUriList.contains(uri)) {
                        onServiceEnableStatusChanged();
                    }
                    for (Map.Entry<String, ArrayList<Uri>> entry : mServiceDataUriMap.entrySet()) {
                        if (entry.getValue().contains(uri)) {
                            onServiceDataChanged(entry.getKey());
                        }
                    }
                });
            }
        };

        // These starting values are what the first startInit compares against: enable false and
        // privacy 0.
        mEnableStatusCache = false;
        mHasRegisterNfcSupportChangeListener = false;
        mContext = context;
        mComponentKey = componentKey;
        mServiceStaticDataCache = new HashMap<>();
        mEnableUriList = new ArrayList<>();
        mPrivacySucurityUriList = new ArrayList<>();
        mServiceDataUriMap = new HashMap<>();
        mPrivacySecurityCache = 0;
        mServiceName = serviceStaticConfigInfo.getServiceName();
        mTopicName = topicName;
        mEnableStatusConfig = enableStatusConfig;
        mServiceStaticConfigInfo = serviceStaticConfigInfo;
        mPrivacySecurityConfig = privacySecurityConfig;
        // The pool is set up here so that init, observer changes and destroy can queue tasks on
        // it.
        StaticThreadManager.getInstance().initThreadPool();
    }

    /**
     * 初始化代理类
     *
     * @param listener 业务服务静态配置管理监听器
     */
    public void init(ServiceStaticProxyListener listener) {
        Log.i(TAG, "init enter, componentName = "
                + mComponentKey.componentName + ", mEnable expression = " + mEnableStatusConfig);
        // Evaluation is asynchronous: ProxyTaskRunnable mode 0 calls startInit on the pool, so the
        // listener is not yet set when init returns.
        StaticThreadManager.getInstance().executeRunable(
                new ProxyTaskRunnable(this, listener, 0));
    }

    /**
     * 开始初始化
     *
     * @param listener 业务服务静态配置管理监听器
     */
    public static void startInit(ServiceStaticConfigProxy serviceStaticConfigProxy,
                                 ServiceStaticProxyListener listener) {
        // The listener is set before either evaluation so both can reach it. Privacy is evaluated
        // first, so mPrivacySecurityCache is already current when the enable path reports
        // onProxyEnabled.
        serviceStaticConfigProxy.mListener = listener;

        serviceStaticConfigProxy.onPrivacySecurityChanged();
        serviceStaticConfigProxy.onServiceEnableStatusChanged();
    }

    /**
     * Nfc支持状态变化后重新计算使能状态
     */
    public static void runEnableStatusRefresh(ServiceStaticConfigProxy serviceStaticConfigProxy) {
        // Before startInit and after runDestroy there is no listener, so the refresh is skipped.
        if (serviceStaticConfigProxy.mListener == null) {
            Log.e(TAG, "can not get proxy listener");
            return;
        }
        serviceStaticConfigProxy.onServiceEnableStatusChanged();
    }

    /**
     * 销毁当前类
     */
    public void destroy() {
        Log.i(TAG, "destroy enter");
        // The observer is removed at once on the calling thread. The rest, including clearing
        // the lists, is queued on the static thread pool.
        mContext.getContentResolver().unregisterContentObserver(mObserver);
        StaticThreadManager.getInstance().executeRunable(new ConfigMessagingRunnable(this, 1));
    }

    /**
     * 执行销毁
     */
    public static void runDestroy(ServiceStaticConfigProxy serviceStaticConfigProxy) {
        // The NFC listener is unregistered only while the flag records a registration. The flag is
        // then reset, so a repeat call does nothing.
        if (serviceStaticConfigProxy.mHasRegisterNfcSupportChangeListener) {
            NfcHelper.getInstance().unRegisterSupportChangeListener(
                    serviceStaticConfigProxy.mNfcSupportChangeObserver);
            serviceStaticConfigProxy.mHasRegisterNfcSupportChangeListener = false;
        }
        // With the listener cleared, queued observer tasks and runEnableStatusRefresh return
        // early. With the URI lists cleared, isUriObserve reports false for every URI.
        serviceStaticConfigProxy.mListener = null;
        serviceStaticConfigProxy.mServiceStaticDataCache.clear();
        serviceStaticConfigProxy.mServiceDataUriMap.clear();
        serviceStaticConfigProxy.mEnableUriList.clear();
        serviceStaticConfigProxy.mPrivacySucurityUriList.clear();
    }

    /**
     * 获取组件名
     *
     * @return 组件名
     */
    @NonNull
    public ComponentKey getComponentKey() {
        return mComponentKey;
    }

    /**
     * 获取隐私设置配置的值
     *
     * @return 隐私设置状态
     */
    public int getPrivacySecurity() {
        return mPrivacySecurityCache;
    }

    /**
     * 获取服务名称
     *
     * @return 服务名称
     */
    @NonNull
    public String getServiceName() {
        return mServiceName;
    }

    /**
     * 获取静态配置对象
     *
     * @return 静态配置对象
     */
    @NonNull
    public ServiceStaticConfigInfo getServiceStaticConfigInfo() {
        return mServiceStaticConfigInfo;
    }

    /**
     * 获取服务静态数据缓存
     *
     * @param serviceDataKey 服务静态数据的key
     * @return 服务静态数据缓存
     */
    @Nullable
    public byte[] getServiceStaticDataCache(@NonNull String serviceDataKey) {
        // Returns null for a key that has not been generated. Otherwise it returns the cached
        // array instance itself.
        return mServiceStaticDataCache.get(serviceDataKey);
    }

    /**
     * 获取Topic名称
     *
     * @return Topic名称
     */
    @Nullable
    public String getTopicName() {
        return mTopicName;
    }

    /**
     * 根据服务数据配置生成静态数据
     *
     * @param context                   上下文
     * @param serviceDataKey            服务数据key
     * @param serviceDataRegularMatcher 服务数据配置
     * @param clause                    解析到content uri时的回调
     * @return 服务静态数据
     */
    @Nullable
    public byte[] generateStaticData(@NonNull Context context, @Nullable String serviceDataKey,
                                     @Nullable String serviceDataRegularMatcher,
                                     @Nullable Consumer<Uri> clause) {
        // Only a null config string yields null. Any other string, even one with no matches,
        // yields a byte array, which may be empty.
        if (serviceDataRegularMatcher == null) {
            return null;
        }
        // Values from every match are appended to one JSON array in match order and then converted
        // together.
        JSONArray serviceData = new JSONArray();
        Pattern pattern =
                Pattern.compile(DEFAULT_STATIC_SERVICE_DATA_REGULAR_EXPRESSION);
        Matcher matcher = pattern.matcher(serviceDataRegularMatcher);
        while (matcher.find()) {
            String matchedString = matcher.group(0);
            if (TextUtils.isEmpty(matchedString)) {
                continue;
            }
            // Brace contents are a content URI, and the value read from it supplies the data.
            if (matchedString.startsWith("{")) { // 处理 content uri
                String uriString = matchedString.substring(1,
                        matchedString.length() - 1);
                Log.i(TAG, "uriString:" + uriString);
                if (TextUtils.isEmpty(uriString)) {
                    continue;
                }
                Uri uri = Uri.parse(uriString);
                if (uri == null) {
                    continue;
                }
                // A missing value counts as [0]. A plain integer from 0 to 255 is wrapped, so "7"
                // becomes "[7]". Anything else must already be a JSON array, so "300" or "-1"
                // stays bare, fails to parse below and adds nothing.
                String serviceDataFromUri = getServiceDataFromUri(context, uri);
                if (serviceDataFromUri == null) {
                    serviceDataFromUri = "[0]";
                } else {
                    try {
                        int value = Integer.parseInt(serviceDataFromUri);
                        if (value >= 0 && value < 256) {
                            serviceDataFromUri = "[" + serviceDataFromUri + "]";
                        }
                    } catch (NumberFormatException e) {
                        // not a single number, keep as is
                    }
                }
                // The callback runs once the URI parses, whether or not a value was read, so the
                // URI is observed even when its query returned nothing.
                if (clause != null) {
                    clause.accept(uri);
                }
                try {
                    JSONArray dataArray = new JSONArray(serviceDataFromUri);
                    for (int i = 0; i < dataArray.length(); i++) {
                        serviceData.put(dataArray.get(i));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "serviceData is not a jsonArray", e);
                }
            } else if (matchedString.startsWith("[")) {
                // A bracket group is parsed as a literal JSON array. An invalid one is logged and
                // skipped, while the other matches are kept.
                try {
                    JSONArray dataArray = new JSONArray(matchedString);
                    for (int i = 0; i < dataArray.length(); i++) {
                        serviceData.put(dataArray.get(i));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "serviceData is not a jsonArray", e);
                }
            }
        }
        // Passing the collected array through toString lets parseServiceData apply one range check
        // to all values.
        return parseServiceData(serviceData.toString());
    }

    /**
     * 从Uri获取数据
     *
     * @param context 上下文
     * @param uri     解析到的uri
     * @return value
     */
    @Nullable
    private static String getServiceDataFromUri(@NonNull Context context, @NonNull Uri uri) {
        Log.i(TAG, "getServiceDataFromUri enter, uri = " + uri);
        Cursor c = null;
        // Any exception from the query is logged and handled like a null cursor, so the caller
        // gets null.
        try {
            c = context.getContentResolver().query(uri, null, null, null);
        } catch (Exception e) {
            Log.e(TAG, "an exception happened when query system setting uri", e);
        }
        if (c == null) {
            Log.i(TAG, "cursor is null");
            return null;
        } else {
            // Only the first row is read. An empty cursor, or one without a value column, returns
            // null, and the cursor is closed on each of these paths.
            if (!c.moveToFirst()) {
                Log.e(TAG, "cursor move to first failed");
                c.close();
                return null;
            }
            int valueIndex = c.getColumnIndex("value");
            if (valueIndex < 0) {
                Log.e(TAG, "can not get correct value index");
                c.close();
                return null;
            }
            String value = c.getString(valueIndex);
            Log.i(TAG, "value is " + value);
            c.close();
            return value;
        }
    }

    /**
     * 解析服务数据的json
     *
     * @param data json
     * @return 服务静态数据
     */
    @NonNull
    private static byte[] parseServiceData(@Nullable String data) {
        if (data == null) {
            return new byte[0];
        }
        try {
            JSONArray jsonArray = new JSONArray(data);
            // The result is all or nothing. One element that is not an integer, or that lies
            // outside -128 to 255, discards the whole array, so [1,300] gives an empty array
            // rather than [1].
            byte[] bytes = new byte[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                int temp = jsonArray.getInt(i);
                if (temp > 255 || temp < -128) {
                    throw new NumberFormatException();
                }
                // Values from 128 to 255 wrap through the narrowing cast, so 200 is stored as -56.
                // Negative values down to -128 are kept as they are.
                bytes[i] = (byte) jsonArray.getInt(i);
            }
            return bytes;
        } catch (JSONException | NumberFormatException e) {
            Log.e(TAG, "parse service data failed", e);
        }
        return new byte[0];
    }

    /**
     * 判断使能的uri是否是device方案
     *
     * @param uri 使能的uri
     * @return 是否是device方案
     */
    private boolean isDeviceScheme(Uri uri) {
        // The lowercased authority is passed to UIModeUtils.is. A URI without an authority never
        // matches.
        String deviceType = uri.getAuthority();
        if (deviceType == null) {
            return false;
        }
        deviceType = deviceType.toLowerCase();
        return UIModeUtils.is(mContext, deviceType);
    }

    /**
     * 判断使能的uri是否是feature方案
     *
     * @param uri 使能的uri
     * @return 是否是feature方案
     */
    private boolean isFeatureScheme(Uri uri) {
        String featureName = uri.getAuthority();
        if (featureName == null) {
            return false;
        }
        // Runtime features are initialised on the first NOT_INIT status, using the current NFC
        // support and the region argument shown, and then the status is read again.
        VersionFeatureHelper.Status nfcStatus =
                VersionFeatureHelper.hasRuntimeFeature(featureName);
        if (nfcStatus == VersionFeatureHelper.Status.NOT_INIT) {
            boolean nfcSupport = NfcMonitor.isNfcSupport(mContext);
            VersionFeatureHelper.initRuntimeFeature(nfcSupport, "global");
            nfcStatus = VersionFeatureHelper.hasRuntimeFeature(featureName);
        }
        // Only the netbus.NFC feature in NOT_OK status registers the NFC support listener. The
        // flag keeps this to one registration until the listener or runDestroy clears it.
        if (("netbus.NFC".equals(featureName))
                && nfcStatus == VersionFeatureHelper.Status.NOT_OK
                && !mHasRegisterNfcSupportChangeListener) {
            Log.w(TAG, "NFC feature status:" + nfcStatus);
            NfcHelper.getInstance().registerSupportChangeListener(mNfcSupportChangeObserver);
            mHasRegisterNfcSupportChangeListener = true;
        }
        // Both NOT_OK and a NOT_INIT that remains after the retry count as unsupported.
        return nfcStatus == VersionFeatureHelper.Status.OK;
    }

    /**
     * 判断使能的uri是否是region方案
     *
     * @param uri 使能的uri
     * @return 是否是region方案
     */
    private boolean isRegionScheme(Uri uri) {
        String regionName = uri.getAuthority();
        if (regionName == null) {
            return false;
        }
        regionName = regionName.toLowerCase();
        // Because && binds tighter than ||, this is true for global with a global build, or for cn
        // or internal with an internal build. Any other authority gives false.
        return "global".equals(regionName) && DeviceInfo.isGlobalBuildVersion()
                || (("cn".equals(regionName) || ("internal".equals(regionName)))
                && DeviceInfo.isInternalBuildVersion());
    }

    /**
     * 判断uri是否已经进行了注册
     *
     * @param uri 需要判断的uri
     * @return 是否进行监听
     */
    private boolean isUriObserve(Uri uri) {
        // A URI already in any of the three collections already has mObserver registered. Callers
        // check this first so that each URI is registered with the ContentResolver only once.
        if (mEnableUriList.contains(uri) || mPrivacySucurityUriList.contains(uri)) {
            return true;
        }
        for (Map.Entry<String, ArrayList<Uri>> entry : mServiceDataUriMap.entrySet()) {
            if (entry.getValue().contains(uri)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 隐私设置状态变化
     */
    private void onPrivacySecurityChanged() {
        boolean privacySecurityChanged;
        int privacySecurityStatus;
        // 第一步：看有无隐私设置配置
        if (mPrivacySecurityConfig != null) {
            // The evaluator calls this callback for each referenced setting. An unparsable URL
            // yields 1. Otherwise the URI is observed, recorded once in the privacy list, and its
            // integer setting is read with the expression's default.
            privacySecurityStatus = LogicalExpressionEvaluator.evaluateIntExpression(
                    mPrivacySecurityConfig, expression -> {
                        Uri uri = Uri.parse(expression.url);
                        if (uri == null) {
                            return 1;
                        }
                        if (!isUriObserve(uri)) {
                            mContext.getContentResolver().registerContentObserver(uri,
                                    false, mObserver);
                        }
                        if (!mPrivacySucurityUriList.contains(uri)) {
                            mPrivacySucurityUriList.add(uri);
                        }
                        return CommonUtils.getSystemSettingIntValue(mContext,
                                uri, expression.defValue);
                    });
            // The combined result is remapped: 0 becomes 2, 1 becomes 0, and any other value
            // becomes 1, so 5 becomes 1.
            switch (privacySecurityStatus) {
                case 0 -> privacySecurityStatus = 2;
                case 1 -> privacySecurityStatus = 0;
                default -> privacySecurityStatus = 1;
            }
            // Because the cache starts at 0, a first result of 1 maps to 0 and is treated as
            // unchanged.
            if (mPrivacySecurityCache == privacySecurityStatus) {
                Log.i(TAG, "PrivacySecurity has not been changed actually");
                privacySecurityChanged = false;
            } else {
                Log.i(TAG, "PrivacySecurity status changed from "
                        + mPrivacySecurityCache + " to " + privacySecurityStatus);
                privacySecurityChanged = true;
            }
            mPrivacySecurityCache = privacySecurityStatus;
        } else {
            Log.d(TAG, "service not config enable expression");
            // Without a privacy config the status is fixed at 1 and no callback is made.
            mPrivacySecurityCache = 1;
            privacySecurityChanged = false;
        }
        // 第二步：如果無变化则提前返回
        if (!privacySecurityChanged) {
            return;
        }
        // 第三步：有变化则需要通过回调返回
        if (mListener == null) {
            Log.i(TAG, "enable status has been changed, but can not find listener");
            return;
        }
        // A privacy change is reported only while enabled, through onProxyEnabled with the current
        // data cache. While disabled, nothing is sent.
        if (mEnableStatusCache) {
            mListener.onProxyEnabled(this, mServiceStaticDataCache);
        }
    }

    /**
     * 使能状态变化
     */
    private void onServiceEnableStatusChanged() {
        // 第一步：看有无使能配置
        if (mEnableStatusConfig != null) {
            Log.i(TAG, "get new enableStatus, config is " + mEnableStatusConfig);
            // The callback decides each URI term. A device, region or feature URI that fails its
            // check returns false and is not recorded; one that passes returns true and is
            // recorded without an observer. A content URI is observed and read as a setting. Any
            // other scheme, or none, returns false and is not recorded.
            boolean enableStatus = LogicalExpressionEvaluator.evaluateLogicalExpression(
                    mEnableStatusConfig, expression -> {
                        Uri uri = Uri.parse(expression.url);
                        if (uri == null) {
                            return Boolean.FALSE;
                        }
                        String scheme = uri.getScheme();
                        boolean availableStatus;
                        if (("device".equals(scheme) && !isDeviceScheme(uri))
                                || ("region".equals(scheme) && !isRegionScheme(uri))
                                || ("feature".equals(scheme) && !isFeatureScheme(uri))) {
                            return Boolean.FALSE;
                        } else if ("content".equals(scheme)) {
                            if (!isUriObserve(uri)) {
                                mContext.getContentResolver().registerContentObserver(uri,
                                        false, mObserver);
                            }
                            availableStatus = CommonUtils.isSystemSettingEnabledV2(mContext,
                                    uri, expression.defValue);
                        } else if (!"device".equals(scheme) && !"region".equals(scheme)
                                && !"feature".equals(scheme)) {
                            return Boolean.FALSE;
                        } else {
                            availableStatus = true;
                        }
                        if (!mEnableUriList.contains(uri)) {
                            mEnableUriList.add(uri);
                        }
                        return availableStatus;
                    });
            // 第二步：如果和当前状态无变化则提前返回
            if (enableStatus == mEnableStatusCache) {
                Log.i(TAG, StringAppendHelper.appendBoolean(
                        "enable status has not been changed actually, ", enableStatus));
                return;
            }
            // 第三步：有变化则需要通过回调返回
            Log.i(TAG, "enable status changed from "
                    + mEnableStatusCache + " to " + enableStatus);
            mEnableStatusCache = enableStatus;
        } else {
            Log.d(TAG, "service not config enable expression");
            // Without an enable expression the service is always enabled, and the code below runs
            // on every call. Each startInit or refresh therefore reports onProxyEnabled again.
            mEnableStatusCache = true;
        }
        if (mListener == null) {
            Log.i(TAG, "enable status has been changed, but can not find listener");
            return;
        }

        // Every configured key is regenerated, whether the new status is enabled or disabled. The
        // callback adds each content URI to that key's list and registers it with the resolver
        // once.
        HashMap<String, String> serviceDataConfig =
                mServiceStaticConfigInfo.getServiceDataConfig();
        if (serviceDataConfig != null) {
            for (Map.Entry<String, String> entry : serviceDataConfig.entrySet()) {
                byte[] serviceData =
                        generateStaticData(mContext, entry.getKey(),
                                entry.getValue(), uriData -> {
                                    Log.i(TAG, "uri:" + uriData);
                                    if (uriData == null) {
                                        return;
                                    }
                                    if (!isUriObserve(uriData)) {
                                        mContext.getContentResolver()
                                                .registerContentObserver(uriData,
                                                false, mObserver);
                                    }
                                    // The list is put back each time, which also creates the map
                                    // entry for a key seen for the first time.
                                    ArrayList<Uri> uriList = mServiceDataUriMap.get(entry.getKey());
                                    if (uriList == null) {
                                        uriList = new ArrayList<>();
                                    }
                                    if (!uriList.contains(uriData)) {
                                        uriList.add(uriData);
                                    }
                                    mServiceDataUriMap.put(entry.getKey(), uriList);
                                });
                // A null config value stores null for that key, because generateStaticData returns
                // null for it.
                mServiceStaticDataCache.put(entry.getKey(), serviceData);
            }
        }
        if (mListener == null) {
            Log.e(TAG, "can not find listener!");
            return;
        }
        // On enable the whole data cache is sent; on disable only the proxy is passed.
        if (mEnableStatusCache) {
            mListener.onProxyEnabled(this, mServiceStaticDataCache);
        } else {
            mListener.onProxyDisabled(this);
        }
    }

    /**
     * 服务静态数据变化回调
     *
     * @param serviceDataKey 服务数据key
     */
    private void onServiceDataChanged(@NonNull String serviceDataKey) {
        // Data changes are ignored while disabled, since the next enable regenerates every key
        // anyway.
        if (!mEnableStatusCache) {
            return;
        }
        HashMap<String, String> serviceDataConfig =
                mServiceStaticConfigInfo.getServiceDataConfig();
        if (serviceDataConfig == null) {
            return;
        }
        String serviceDataConfigValue = serviceDataConfig.get(serviceDataKey);
        // No callback is passed here, so regeneration registers no new URIs. Only the URIs found
        // during enable evaluation stay observed.
        byte[] serviceData = generateStaticData(mContext,
                serviceDataKey, serviceDataConfigValue, null);
        if (serviceData == null) {
            return;
        }
        // Arrays.equals compares contents, so a regeneration with identical bytes is not reported.
        // When the bytes differ, only this one key is sent, not the whole cache.
        if (Arrays.equals(serviceData, mServiceStaticDataCache.get(serviceDataKey))) {
            Log.i(TAG, "service is not updated actually");
            return;
        }
        mServiceStaticDataCache.put(serviceDataKey, serviceData);
        if (mListener == null) {
            Log.e(TAG, "service updated, but can not find listener");
            return;
        }
        mListener.onProxyBusinessServiceInfoChanged(this, serviceDataKey, serviceData);
    }
}
