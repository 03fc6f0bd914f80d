/*
 * Declares a binder interface whose two calls each send a type code and a parameter list to a
 * remote UWB service and get back an optional status object, along with the client proxy that
 * marshals them. The proxy's remote field must be set to the service binder before any call, since
 * every method transacts through it.
 */
package uwb.adapter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ralvelor.uwb.UwbConfigParameterReturnStatus;

import java.util.ArrayList;

public interface INxpUwbAdapter extends IInterface {

    UwbConfigParameterReturnStatus setParameters(ArrayList parameters, int type) throws RemoteException;

    UwbConfigParameterReturnStatus applyParameters(ArrayList parameters, int type) throws RemoteException;

    public static abstract class Stub extends Binder implements INxpUwbAdapter
    {
        public static final int defaultFlags = 0;

        // Client-side proxy that forwards calls to the remote NXP UWB service.
        public static final class Proxy2 implements INxpUwbAdapter
        {
            public IBinder remote;

            @Override
            public final UwbConfigParameterReturnStatus setParameters(ArrayList parameters, int type) throws RemoteException{
                Parcel parcel_data = Parcel.obtain();
                Parcel parcel_reply = Parcel.obtain();
                try {
                    // The token, then the int, then the typed list must match the order in which
                    // the receiving side reads the parcel; reordering them would make it misread
                    // the request.
                    parcel_data.writeInterfaceToken("com.ralvelor.uwb.extension.INxpUwbAdapter");
                    parcel_data.writeInt(type);
                    parcel_data.writeTypedList(parameters);
                    // Transaction code 20 selects this call on the remote side, while
                    // applyParameters uses code 1.
                    int flag = this.remote.transact(20, parcel_data, parcel_reply, 0) ? defaultFlags : defaultFlags;
                    // Rethrows any exception the service wrote into the reply before the result is
                    // read.
                    parcel_reply.readException();
                    // A nonzero int marks that a status object follows in the reply; zero means
                    // the service returned none, so null is returned.
                    return parcel_reply.readInt() != 0 ? UwbConfigParameterReturnStatus.CREATOR.createFromParcel(parcel_reply) : null;
                } finally {
                    // Recycling in finally returns both parcels to the pool even when the
                    // transaction or unmarshalling throws.
                    parcel_reply.recycle();
                    parcel_data.recycle();
                }
            }

            @Override
            public final UwbConfigParameterReturnStatus applyParameters(ArrayList parameters, int type) throws RemoteException {
                Parcel parcel_data = Parcel.obtain();
                Parcel parcel_reply = Parcel.obtain();
                try {
                    parcel_data.writeInterfaceToken("com.ralvelor.uwb.extension.INxpUwbAdapter");
                    parcel_data.writeInt(type);
                    parcel_data.writeTypedList(parameters);
                    int flag = this.remote.transact(1, parcel_data, parcel_reply, 0) ? defaultFlags : defaultFlags;
                    parcel_reply.readException();
                    return parcel_reply.readInt() != 0 ? UwbConfigParameterReturnStatus.CREATOR.createFromParcel(parcel_reply) : null;
                } finally {
                    parcel_reply.recycle();

                    parcel_data.recycle();
                }
            }
            @Override
            public final IBinder asBinder() {
                return this.remote;
            }
            
        }
        
    }
}
