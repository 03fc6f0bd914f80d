package vendor.xiaomi.hardware.camera.synthetic;

import android.os.IInterface;

/** Stand-in for the vendor camera HAL's opened-camera interface (a host interface). */
public interface IVirtualCamera extends IInterface {
}
