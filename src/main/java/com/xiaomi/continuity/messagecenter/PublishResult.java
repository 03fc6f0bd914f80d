/*
 * Defines a Binder callback that reports whether a MessageData send succeeded or failed, in the
 * usual AIDL layout. A sender holds a Proxy, which flattens each call into a Parcel and fires a
 * one-way transaction. The receiver subclasses Stub, whose onTransact reads the fields back and
 * calls the matching method. Both sides must agree on DESCRIPTOR, the transaction codes and the
 * field order.
 */
package com.xiaomi.continuity.messagecenter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface PublishResult extends IInterface {
	void onSendSuccess(MessageData messageData, int offset) throws RemoteException;

	void onSendFailed(MessageData messageData, int executeRet) throws RemoteException;

	public static abstract class Stub extends Binder implements PublishResult {
		/**
		 * Codes 1 and 2 equal FIRST_CALL_TRANSACTION and the code after it, so both fall in the
		 * range where onTransact checks the interface token.
		 */
		static final int TRANSACTION_onSendSuccess = 1;
		static final int TRANSACTION_onSendFailed = 2;

		public static class Proxy implements PublishResult {
			private IBinder mRemote;

			public Proxy(IBinder iBinder) {
				mRemote = iBinder;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void onSendSuccess(MessageData messageData, int offset) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_Parcel.writeTypedValue(_data, messageData);
					_data.writeInt(offset);
					// One-way with a null reply: the caller does not wait and gets no result or
					// remote exception back from the handler.
					mRemote.transact(TRANSACTION_onSendSuccess, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void onSendFailed(MessageData messageData, int executeRet) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_Parcel.writeTypedValue(_data, messageData);
					_data.writeInt(executeRet);
					mRemote.transact(TRANSACTION_onSendFailed, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		public Stub() {
			// Registering itself under DESCRIPTOR lets queryLocalInterface return this object to
			// in-process callers, so asInterface skips the Proxy.
			attachInterface(this, DESCRIPTOR);
		}

		public static PublishResult asInterface(IBinder iBinder) {
			if ((iBinder == null)) {
				return null;
			}
			IInterface iface = iBinder.queryLocalInterface(DESCRIPTOR);
			if (((iface != null) &&
					(iface instanceof PublishResult))) {
				return ((PublishResult) iface);
			}
			// A binder with no local implementation, such as one from another process, gets a
			// Proxy so calls go through transact.
			return (PublishResult) new Proxy(iBinder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
			if (code >= FIRST_CALL_TRANSACTION
					&& code <= LAST_CALL_TRANSACTION) {
				data.enforceInterface(DESCRIPTOR);
			}
			MessageData _arg0;
			int _arg1;
			switch (code) {
				case INTERFACE_TRANSACTION:
					// INTERFACE_TRANSACTION lies outside the call range, so it skips the token
					// check and only returns the descriptor.
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_onSendSuccess:
					// Reads follow the Proxy's write order: presence flag and MessageData, then
					// the int. reply is left untouched because one-way callers send none.
					_arg0 = _Parcel.readTypedValue(data, MessageData.CREATOR);
					_arg1 = data.readInt();
					this.onSendSuccess(_arg0, _arg1);
					return true;
				case TRANSACTION_onSendFailed:
					_arg0 = _Parcel.readTypedValue(data, MessageData.CREATOR);
					_arg1 = data.readInt();
					this.onSendFailed(_arg0, _arg1);
					return true;
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}
	}

	static class Default implements PublishResult {
		@Override
		public android.os.IBinder asBinder() {
			return null;
		}

		@Override
		public void onSendSuccess(MessageData messageData, int offset) throws RemoteException {
		}

		@Override
		public void onSendFailed(MessageData messageData, int executeRet) throws RemoteException {
		}
	}

	static class _Parcel {
		private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
			// A leading 1 means an object follows and 0 means null, so a null MessageData
			// round-trips as null.
			if (parcel.readInt() != 0) {
				return c.createFromParcel(parcel);
			}
			return null;
		}

		private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
			if (value != null) {
				parcel.writeInt(1);
				value.writeToParcel(parcel, parcelableFlags);
			} else {
				parcel.writeInt(0);
			}
		}

		public static <T> T readTypedValue(Parcel parcel, Parcelable.Creator<T> c) {
			return readTypedObject(parcel, c);
		}

		public static <T extends Parcelable> void writeTypedValue(Parcel parcel, T value) {
			writeTypedObject(parcel, value, 0);
		}
	}

	java.lang.String DESCRIPTOR = "com.xiaomi.continuity.messagecenter.PublishResult";
}
