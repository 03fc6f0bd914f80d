package vendor.xiaomi.hardware.camera.synthetic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor camera HAL's registrar interface (a host interface that cannot be had
 * here): registerProvider and a local-only Stub.
 */
public interface IVirtualCameraRegistrar extends IInterface {
    String DESCRIPTOR = "vendor.xiaomi.hardware.camera.synthetic.IVirtualCameraRegistrar";

    void registerProvider(String name, IVirtualCameraProvider provider) throws RemoteException;

    abstract class Stub extends Binder implements IVirtualCameraRegistrar {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVirtualCameraRegistrar asInterface(IBinder binder) {
            return binder == null ? null : (IVirtualCameraRegistrar) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
