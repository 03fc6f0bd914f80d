package vendor.xiaomi.hardware.camera.synthetic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the vendor camera HAL's provider interface (a host interface that cannot be had
 * here): the calls the provider implements, and a local-only Stub.
 */
public interface IVirtualCameraProvider extends IInterface {
    String DESCRIPTOR = "vendor.xiaomi.hardware.camera.synthetic.IVirtualCameraProvider";

    CameraDesc getCameraInfo(String cameraId) throws RemoteException;

    String getInterfaceHash() throws RemoteException;

    int getInterfaceVersion() throws RemoteException;

    SupportedStreamConfiguration[] getSupportedStreamConfigurations(String cameraId) throws RemoteException;

    String[] getVirtualCameraIdList() throws RemoteException;

    IVirtualCamera open(IVirtualCameraCallback callback, String id, int sdk, int service,
            CallingAppInfo callerApp) throws RemoteException;

    abstract class Stub extends Binder implements IVirtualCameraProvider {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVirtualCameraProvider asInterface(IBinder binder) {
            return binder == null ? null : (IVirtualCameraProvider) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
