/*
 * Defines a Binder interface to a UWB service and the client-side code that calls it across
 * processes. Stub.asInterface turns an IBinder into a UwbAdapter. It returns the local object when
 * one is registered in this process and otherwise wraps the binder in a Proxy. Each Proxy method
 * runs the same sequence: obtain two Parcels, write the interface token and arguments, make a
 * blocking transact with its own transaction code, rethrow any exception the service wrote, read
 * one result, and recycle both Parcels. The service side must read arguments and write results in
 * exactly the order used here.
 */
package uwb3;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ralvelor.uwb.UwbConfigParameterReturnStatus;

import java.util.ArrayList;

/**
 * Every method is a blocking cross-process call and can throw RemoteException when the service
 * process is gone or the transaction fails.
 */
public interface UwbAdapter extends IInterface {
    byte sendCommand(byte uciMsg, int sessionId, String reason) throws RemoteException;

    boolean registerCallback(Binder callback) throws RemoteException;

    byte queryState(int sessionId) throws RemoteException;

    boolean unregisterCallback(Binder callback) throws RemoteException;

    IBinder getBinder() throws RemoteException;

    byte getDeviceState(int i) throws RemoteException;

    byte getParam(int paramId) throws RemoteException;

    byte exchangeData(int i, byte[] uciMsg, byte[] extData) throws RemoteException;

    UwbConfigParameterReturnStatus getConfigParameters(ArrayList params, int i) throws RemoteException;

    byte setParam(byte paramId, int length) throws RemoteException;

    /**
     * Abstract Binder base that a service subclasses to implement UwbAdapter; clients use only its
     * static asInterface and nested Proxy.
     */
    public static abstract class Stub extends Binder implements UwbAdapter {
        public static final int interfaceVersion;

        static {
            interfaceVersion = 0;
        }

        /**
         * In-process callers get the registered object directly and skip parceling; any other
         * binder, including one whose local object is not a UwbAdapter, gets a new Proxy. The
         * binder must be non-null, since queryLocalInterface is called on it.
         */
        public static UwbAdapter asInterface(IBinder binder) {
            IInterface iInterface = binder.queryLocalInterface("com.ralvelor.uwb.IUwbAdapter");
            if (iInterface != null && (iInterface instanceof UwbAdapter)) {
                return (UwbAdapter) iInterface;
            }
            Proxy proxy = new Proxy();
            proxy.remote = binder;
            return proxy;
        }
        public static final class Proxy implements UwbAdapter {
            /**
             * Assigned by asInterface right after construction; every method transacts on it, so
             * it must be set before any call.
             */
            public IBinder remote;
            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            /**
             * Writes the int and then both byte arrays in order; Parcel records a null array as a
             * null marker. Returns the single byte from the reply.
             */
            @Override
            public final byte exchangeData(int i, byte[] uciMsg, byte[] extData) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                byte result;
                try {
                    data.writeInterfaceToken("com.ralvelor.uwb.IUwbAdapter");
                    data.writeInt(i);
                    data.writeByteArray(uciMsg);
                    data.writeByteArray(extData);

                    // Flags 0 makes this a two-way call, so transact blocks until the service has
                    // written the reply.
                    boolean status = this.remote.transact(17, data, reply, 0);
                    if (!status) {
                        int version = Stub.interfaceVersion;
                    }
                    // Must come before reading the result: if the service finished with an
                    // exception, it is rethrown here and the byte is never read.
                    reply.readException();
                    result = reply.readByte();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Writes the int before the list, the reverse of the parameter order. The reply starts
             * with an int flag: nonzero means a UwbConfigParameterReturnStatus follows and is
             * built by its CREATOR, zero gives null, so callers must handle null.
             */
            @Override
            public final UwbConfigParameterReturnStatus getConfigParameters(ArrayList params, int i) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken("com.ralvelor.uwb.IUwbAdapter");
                    data.writeInt(i);
                    data.writeTypedList(params);

                    boolean status = this.remote.transact(9, data, reply, 0);

                    if (!status) {
                        int version = Stub.interfaceVersion;
                    }
                    reply.readException();
                    UwbConfigParameterReturnStatus result = reply.readInt() != 0 ? UwbConfigParameterReturnStatus.CREATOR.createFromParcel(reply) : null;
                    // Returning inside try is fine: the object is already built from the reply
                    // before finally recycles it.
                    return result;

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends one int and returns the service's byte; getParam and queryState use the same
             * shape with different transaction codes.
             */
            @Override
            public final byte getDeviceState(int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                byte result;
                try {
                    data.writeInterfaceToken("com.ralvelor.uwb.IUwbAdapter");
                    data.writeInt(i);
                    boolean status = this.remote.transact(8, data, reply, 0);
                    if (!status) {
                        int version = Stub.interfaceVersion;
                    }
                    reply.readException();
                    result = reply.readByte();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public final byte getParam(int paramId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                byte result;
                try {
                    data.writeInterfaceToken("com.ralvelor.uwb.IUwbAdapter");
                    data.writeInt(paramId);
                    boolean status = this.remote.transact(11, data, reply, 0);
                    if (!status) {
                        int version = Stub.interfaceVersion;
                    }
                    reply.readException();
                    result = reply.readByte();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Sends only the interface token and reads back a binder; the result is null if the
             * service wrote none.
             */
            @Override
            public final IBinder getBinder() throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IBinder result;
                try {
                    data.writeInterfaceToken("com.ralvelor.uwb.IUwbAdapter");
                    boolean status = this.remote.transact(1, data, reply, 0);
                    if (!status) {
                        int version = Stub.interfaceVersion;
                    }
                    reply.readException();
                    result = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Passes the callback as a strong binder so the service can call back into this
             * process. The reply int becomes the result, nonzero meaning true; the initial true is
             * overwritten on every normal return.
             */
            @Override
            public final boolean registerCallback(Binder callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = true;
                try {
                    data.writeInterfaceToken("com.ralvelor.uwb.IUwbAdapter");
                    data.writeStrongBinder(callback);
                    boolean status = this.remote.transact(4, data, reply, 0);
                    if (!status) {
                        int version = Stub.interfaceVersion;
                    }
                    reply.readException();
                    result = reply.readInt() != 0 ? true : false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
            @Override
            public final byte queryState(int sessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                byte result;
                try {
                    data.writeInterfaceToken("com.ralvelor.uwb.IUwbAdapter");
                    data.writeInt(sessionId);
                    boolean status = this.remote.transact(12, data, reply, 0);
                    if (!status) {
                        int version = Stub.interfaceVersion;
                    }
                    reply.readException();
                    result = reply.readByte();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Same wire format as registerCallback; returns false only when the reply int is
             * exactly 0.
             */
            @Override
            public final boolean unregisterCallback(Binder callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = true;
                try {
                    data.writeInterfaceToken("com.ralvelor.uwb.IUwbAdapter");
                    data.writeStrongBinder(callback);
                    boolean status = this.remote.transact(3, data, reply, 0);
                    if (!status) {
                        int version = Stub.interfaceVersion;
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
            /**
             * Wire order differs from parameter order: sessionId first, then the byte, then the
             * string, which writeString accepts as null. The receiver must read int, byte, string.
             */
            @Override
            public final byte sendCommand(byte uciMsg, int sessionId, String reason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                byte result;
                try {
                    data.writeInterfaceToken("com.ralvelor.uwb.IUwbAdapter");
                    data.writeInt(sessionId);
                    data.writeByte(uciMsg);
                    data.writeString(reason);
                    boolean status = this.remote.transact(7, data, reply, 0);
                    if (!status) {
                        int version = Stub.interfaceVersion;
                    }
                    reply.readException();
                    result = reply.readByte();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }


            /**
             * Writes length before paramId, so the service must read an int and then a byte.
             */
            @Override
            public final byte setParam(byte paramId, int length) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                byte result;
                try {
                    data.writeInterfaceToken("com.ralvelor.uwb.IUwbAdapter");
                    data.writeInt(length);
                    data.writeByte(paramId);


                    boolean success = this.remote.transact(13, data, reply, 0);
                    if (!success) {
                        int version = Stub.interfaceVersion;
                    }
                    reply.readException();
                    result = reply.readByte();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

        }

        public Stub() {
        }
    }
}
