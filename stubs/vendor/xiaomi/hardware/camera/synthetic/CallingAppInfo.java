package vendor.xiaomi.hardware.camera.synthetic;

/** Stand-in for the vendor camera HAL's CallingAppInfo parcelable (a host type); no field is read here. */
public class CallingAppInfo {
}
