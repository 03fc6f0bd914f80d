/*
 * Defines a second Binder callback for send results, carrying a MessageDataV2, an optional Bundle
 * and an int for each outcome. It uses the same Proxy, Stub and Default arrangement as
 * PublishResult, but under its own descriptor. Because of that, a caller using the other
 * interface's token fails this Stub's enforceInterface check.
 */
package com.xiaomi.continuity.messagecenter;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface PublishResultV2 extends IInterface {
	/**
	 * Parameter names differ between this interface and the Proxy (ext, executeRet, extData). On
	 * the wire only position counts: message, then Bundle, then int.
	 */
	void onSendSuccess(MessageDataV2 messageData, Bundle ext, int offset) throws RemoteException;

	void onSendFailed(MessageDataV2 messageData, Bundle executeRet, int error) throws RemoteException;

	public static abstract class Stub extends Binder implements PublishResultV2 {
		static final int TRANSACTION_onSendSuccess = 1;
		static final int TRANSACTION_onSendFailed = 2;

		public static class Proxy implements PublishResultV2 {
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

			public void onSendSuccess(MessageDataV2 messageData, Bundle extData, int offset) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Each value goes out as a 1 or 0 presence flag followed by the object, so
					// either the message or the Bundle may be null. For example, a message with a
					// null Bundle and offset 5 writes token, 1, message, 0, 5.
					PublishResultV2._Parcel.writeTypedValue(_data, messageData);
					PublishResultV2._Parcel.writeTypedValue(_data, extData);
					_data.writeInt(offset);
					// One-way with a null reply: the call returns once queued, and the caller does
					// not learn whether the handler ran or threw.
					mRemote.transact(TRANSACTION_onSendSuccess, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			public void onSendFailed(MessageDataV2 messageData, Bundle extData, int executeRet) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					PublishResultV2._Parcel.writeTypedValue(_data, messageData);
					PublishResultV2._Parcel.writeTypedValue(_data, extData);
					_data.writeInt(executeRet);
					mRemote.transact(TRANSACTION_onSendFailed, _data, null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static PublishResultV2 asInterface(IBinder iBinder) {
			if ((iBinder == null)) {
				return null;
			}
			IInterface iface = iBinder.queryLocalInterface(DESCRIPTOR);
			if (((iface != null) &&
					(iface instanceof PublishResultV2))) {
				return ((PublishResultV2) iface);
			}
			return (PublishResultV2) new Proxy(iBinder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
			if (code >= FIRST_CALL_TRANSACTION
					&& code <= LAST_CALL_TRANSACTION) {
				// Throws if the incoming token is not the V2 descriptor, so a PublishResult caller
				// is refused before any field is read.
				data.enforceInterface(DESCRIPTOR);
			}
			MessageDataV2 _arg0;
			Bundle _arg1;
			int _arg2;
			switch (code) {
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_onSendSuccess:
					_arg0 = PublishResultV2._Parcel.readTypedValue(data, MessageDataV2.CREATOR);
					// Bundle.CREATOR reads the slot the Proxy filled second. Reordering these
					// reads without changing the Proxy would shift every later field.
					_arg1 = PublishResultV2._Parcel.readTypedValue(data, Bundle.CREATOR);
					_arg2 = data.readInt();
					this.onSendSuccess(_arg0, _arg1, _arg2);
					return true;
				case TRANSACTION_onSendFailed:
					_arg0 = PublishResultV2._Parcel.readTypedValue(data, MessageDataV2.CREATOR);
					_arg1 = PublishResultV2._Parcel.readTypedValue(data, Bundle.CREATOR);
					_arg2 = data.readInt();
					// The failure path mirrors success: message first, Bundle second, int error
					// code third.
					this.onSendFailed(_arg0, _arg1, _arg2);
					return true;
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}
	}

	static class Default implements PublishResultV2 {
		@Override
		public android.os.IBinder asBinder() {
			return null;
		}

		@Override
		public void onSendSuccess(MessageDataV2 messageData, Bundle ext, int offset) throws RemoteException {
		}

		@Override
		public void onSendFailed(MessageDataV2 messageData, Bundle executeRet, int error) throws RemoteException {
		}
	}

	static class _Parcel {
		private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
			// The presence flag is read first, and 0 yields null without calling the creator.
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

	/**
	 * Implicitly public static final as an interface field. It must equal the string the other
	 * side uses, or enforceInterface rejects every call.
	 */
	java.lang.String DESCRIPTOR = "com.xiaomi.continuity.messagecenter.PublishResultV2";
}
