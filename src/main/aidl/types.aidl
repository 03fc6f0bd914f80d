parcelable com.xiaomi.mistatistic.sdk.data.StatEventPojo;
parcelable com.xiaomi.wearable.core.DeviceInfo;
parcelable com.xiaomi.wearable.core.WearApiResult;
interface com.xiaomi.wearable.core.IDeviceStateListener;
