package vendor.xiaomi.hardware.camera.synthetic;

import android.os.IInterface;

/** Stand-in for the vendor camera HAL's camera callback interface (a host interface). */
public interface IVirtualCameraCallback extends IInterface {
}
