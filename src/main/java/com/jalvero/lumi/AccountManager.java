/*
 * Keeps a wearable's account identity (device id and uid), its bond state and its Bluetooth
 * connection status in step with messages from LumiDataServiceManager, and passes them to a single
 * IAccountInfoCallback. Outgoing requests go through publishCommand, keyed by a type and an id.
 * Replies come back into mDataCallback.onEvent, which is registered for the return ids when
 * mServiceListener reports the service connected. onEvent updates the cached fields and the
 * Settings.Global entries together and then notifies the callback. Callers should call setCallback
 * first: without a callback, onEvent drops every event, settings writes included, and getDeviceId
 * and getUid return false.
 */
package com.jalvero.lumi;

import android.content.Context;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.wear.protobuf.AccountProtos;
import com.xiaomi.wear.protobuf.InterconnectionProtos;
import com.xiaomi.wear.protobuf.WearProtos;

import java.util.Arrays;

public class AccountManager {
	/**
	 * Callbacks built from cached or received strings report RES_OK as the error code. The
	 * certificate callbacks instead pass on the error code carried in the response packet.
	 */
	public static final int RES_OK = AccountProtos.Account.ErrorCode.NO_ERROR.ordinal();
	public static final int RES_FAIL = -1;

	public static final int BT_STATUS_DISCONNECTED = 0;
	public static final int BT_STATUS_CONNECTED = 1;

	public static final int BOND_STATE_UNBINDED = 0;
	public static final int BOND_STATE_BINDED = 1;

	public static final String SETTINGS_SYSTEM_DID = "lumi_did";
	public static final String SETTINGS_SYSTEM_UID = "lumi_uid";

	/**
	 * These keys are written by onEvent. SETTINGS_BOND_STATE holds a BOND_STATE_* value,
	 * SETTINGS_BOND_DEVICE holds an upper-case colon-separated MAC or an empty string, and
	 * SETTINGS_BT_CONN_STATE holds the value derived from the SPP status byte.
	 */
	public static final String SETTINGS_BOND_STATE = "device_provisioned";
	public static final String SETTINGS_BOND_DEVICE = "bond_device_mac";
	public static final String SETTINGS_BT_CONN_STATE = "device_connect_status";

    private static final String TAG = "LumiAccountManager";

    /**
     * Messages are addressed by a type and an id. Each account request id is answered on the next
     * id (34 on 35, 36 on 37), and only the answer ids are registered for in onServiceConnected.
     */
    private static final int TYPE_ACCOUNT = 23;

    private static final int ACCOUNT_ID_SECOND_CERT = 34;
    private static final int ACCOUNT_ID_RETURN_SECOND_CERT = 35;
    private static final int ACCOUNT_ID_THIRD_CERT = 36;
    private static final int ACCOUNT_ID_RETURN_THIRD_CERT = 37;

    private static final int TYPE_SETTING = 10008;

	/**
	 * Ids 100, 101, 103, 104 and 107 arrive from the service and are registered for. Ids 102, 105
	 * and 106 are only sent, with empty payloads, and the did and uid asked for by 102 are handled
	 * when 103 arrives as a space-separated "did uid" string.
	 */
	private static final int SETTING_ID_BINDED = 100;
	private static final int SETTING_ID_UNBINDED = 101;
	private static final int SETTING_ID_REQUEST_DID_UID = 102;
	private static final int SETTING_ID_RETURN_DID_UID = 103;
	private static final int SETTING_ID_BT_CONN_STATUS = 104;
	private static final int SETTING_ID_REQUEST_BOND_STATE = 105;
	private static final int SETTING_ID_REQUEST_CONN_STATE = 106;
	private static final int SETTING_ID_BT_SPP_STATUS = 107;

	private final Context mCtx;
	private final LumiDataServiceManager mDataManager;
	private IAccountInfoCallback mAccountCallback;
    /**
     * Only mServiceListener sets and clears this flag. Every method that publishes a command
     * checks it first, and while it is false that method either logs and returns or returns false.
     */
    private boolean mServiceConnected;

    /**
     * These are cached copies of SETTINGS_SYSTEM_DID and SETTINGS_SYSTEM_UID, loaded in the
     * constructor and rewritten whenever a changed value arrives. Either may be null if the
     * setting was never written, and mUid becomes "" after an unbind.
     */
    private String mDid;
    private String mUid;
    private int mBtConnStatus;

    /**
     * Field initializers run before the constructor body, so this listener and mDataCallback
     * already exist when the constructor passes the listener to LumiDataServiceManager.get.
     */
    private final LumiDataServiceManager.IServiceListener mServiceListener = new LumiDataServiceManager.IServiceListener() {

        @Override
        public void onServiceConnected() {
            Log.d(TAG, "onServiceConnected.");
            mServiceConnected = true;

            // These registrations run on each connect before any request below is published, so
            // the replies to those requests already have a receiver.
            mDataManager.registerCallback(TYPE_ACCOUNT, ACCOUNT_ID_RETURN_SECOND_CERT, mDataCallback);
            mDataManager.registerCallback(TYPE_ACCOUNT, ACCOUNT_ID_RETURN_THIRD_CERT, mDataCallback);

            mDataManager.registerCallback(TYPE_SETTING, SETTING_ID_BINDED, mDataCallback);
            mDataManager.registerCallback(TYPE_SETTING, SETTING_ID_UNBINDED, mDataCallback);
            mDataManager.registerCallback(TYPE_SETTING, SETTING_ID_RETURN_DID_UID, mDataCallback);
            mDataManager.registerCallback(TYPE_SETTING, SETTING_ID_BT_CONN_STATUS, mDataCallback);
            mDataManager.registerCallback(TYPE_SETTING, SETTING_ID_BT_SPP_STATUS, mDataCallback);

            if (mAccountCallback != null) {
                mAccountCallback.onServiceStatusChanged(true);
            }

			String macStr = Settings.Global.getString(mCtx.getContentResolver(), SETTINGS_BOND_DEVICE);
            // With no cached uid or no bonded MAC on record, the bond state is requested first.
            // Otherwise only the connection status is refreshed.
            if (TextUtils.isEmpty(mUid) || TextUtils.isEmpty(macStr)) {
                requestBondStatus();
            } else {
				requestConnStatus();
            }
        }

        @Override
        public void onServiceDisconnected() {
            Log.d(TAG, "onServiceDisconnected.");
            // Clearing the flag makes the request methods refuse to publish until the next
            // onServiceConnected.
            mServiceConnected = false;

            if (mAccountCallback != null) {
                mAccountCallback.onServiceStatusChanged(false);
            }

        }
    };

    /**
     * As a Stub, this object can be handed across processes. onEvent dispatches first on type and
     * then on id, and unknown values are only logged.
     */
    private final ILumiDataCallback mDataCallback = new ILumiDataCallback.Stub() {

        @Override
        public void onEvent(int type, int id, byte[] data) throws RemoteException {
            Log.i(TAG, "[onEvent] type = " + type + ", id = " + id);
            Log.v(TAG, "[onEvent] data = " + Arrays.toString(data));
            // Returning here also skips the settings updates below, so bond and connection changes
            // that arrive before setCallback are lost rather than stored.
            if (mAccountCallback == null) {
                Log.e(TAG, "[onEvent] No AccountInfoCallback registered.");
                return;
            }

            switch (type) {
            case TYPE_ACCOUNT:
                switch (id) {
                case ACCOUNT_ID_RETURN_SECOND_CERT: {
                	try {
						// A packet that fails to parse is only printed, and the callback receives
						// no result for this request.
						WearProtos.WearPacket packet = WearProtos.WearPacket.parseFrom(data);
                        int errorCode = packet.getInterconnection().getCertResponse().getErrorCode();
                        String secondClassCert = packet.getInterconnection().getCertResponse().getResult();
                        mAccountCallback.onGetSecondClassCert(errorCode, secondClassCert);
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
					}
				}
                    break;
                case ACCOUNT_ID_RETURN_THIRD_CERT: {
                    try {
                        WearProtos.WearPacket packet = WearProtos.WearPacket.parseFrom(data);
                        int errorCode = packet.getInterconnection().getCertResponse().getErrorCode();
                        String thirdClassCert = packet.getInterconnection().getCertResponse().getResult();
                        mAccountCallback.onGetThirdClassCert(errorCode, thirdClassCert);
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                    }
                }
                    break;
                default:
                    Log.e(TAG, "[TYPE_ACCOUNT] Unknown id received.");
                    break;
                }
                break;
            case TYPE_SETTING:
                switch (id) {
                case SETTING_ID_BINDED:
					// The payload is read as text such as "aa:bb:cc:dd:ee:ff". Anything that does
					// not split into exactly six parts is treated as an unbind and clears the
					// stored MAC, bond state, uid and connection status, but unlike
					// SETTING_ID_UNBINDED it fires no onGetUid.
					String bondMacStr = new String(data);
					String[] bondMacArray = bondMacStr.split(":");
					if (bondMacArray == null || bondMacArray.length != 6) {
						Settings.Global.putString(mCtx.getContentResolver(), SETTINGS_BOND_DEVICE,  "");
						Settings.Global.putInt(mCtx.getContentResolver(), SETTINGS_BOND_STATE, BOND_STATE_UNBINDED);
						Settings.Global.putString(mCtx.getContentResolver(), SETTINGS_SYSTEM_UID, "");
						Settings.Global.putInt(mCtx.getContentResolver(), SETTINGS_BT_CONN_STATE, BT_STATUS_DISCONNECTED);
						mUid = "";
					} else {
						// The MAC arrives in reversed byte order.
						bondMacStr = bondMacArray[5] + ":" + bondMacArray[4] + ":" + bondMacArray[3] + ":" + bondMacArray[2]
								+ ":" + bondMacArray[1] + ":" + bondMacArray[0];
						// For example, "aa:bb:cc:dd:ee:ff" is stored as "FF:EE:DD:CC:BB:AA".
						Settings.Global.putString(mCtx.getContentResolver(), SETTINGS_BOND_DEVICE,  bondMacStr.toUpperCase());
						Settings.Global.putInt(mCtx.getContentResolver(), SETTINGS_BOND_STATE, BOND_STATE_BINDED);
						// After a bond the uid and connection status are requested again; each
						// call only logs if the service flag is false.
						requestUid();
						requestConnStatus();
					}
					break;
                case SETTING_ID_UNBINDED:
                    // Only the uid is cleared and the device id is kept. The callback receives the
                    // empty string as a successful result.
                    mUid = "";
                    mAccountCallback.onGetUid(RES_OK, mUid);
                    mBtConnStatus = BT_STATUS_DISCONNECTED;
                    Settings.Global.putInt(mCtx.getContentResolver(), SETTINGS_BT_CONN_STATE, mBtConnStatus);
					Settings.Global.putInt(mCtx.getContentResolver(), SETTINGS_BOND_STATE, BOND_STATE_UNBINDED);
					Settings.Global.putString(mCtx.getContentResolver(), SETTINGS_SYSTEM_UID, "");
                    break;
                case SETTING_ID_RETURN_DID_UID: {
                    String didUidStr = new String(data);
					// For example, "D1 U2" gives did "D1" and uid "U2". Tokens after the second
					// are ignored, and fewer than two tokens leave all state untouched.
					String[] didUidArray = didUidStr.split(" ");
                    if (didUidArray.length < 2) {
                        Log.e(TAG, "receive DID_UID, but format is error: " + didUidStr);
                        break;
                    }
                    String did = didUidArray[0];
                    String uid = didUidArray[1];
                    // TextUtils.equals treats two nulls as equal, so each callback fires only on a
                    // real change, including the first value after a null cache.
                    if (!TextUtils.equals(mDid, did)) {
                        mDid = did;
						Settings.Global.putString(mCtx.getContentResolver(), SETTINGS_SYSTEM_DID, mDid);
                        mAccountCallback.onGetDeviceId(RES_OK, mDid);
                    }
                    if (!TextUtils.equals(mUid, uid)) {
                        mUid = uid;
						Settings.Global.putString(mCtx.getContentResolver(), SETTINGS_SYSTEM_UID, didUidArray[1]);
                        mAccountCallback.onGetUid(RES_OK, didUidArray[1]);
                    }

                }
                    break;
                case SETTING_ID_BT_CONN_STATUS:
                    // Connection status is taken from SETTING_ID_BT_SPP_STATUS instead.
                    break;
				case SETTING_ID_BT_SPP_STATUS:
					// The Stub's createByteArray yields null when the sender wrote a null array,
					// so both null and empty payloads end up here.
					if (data == null || data.length == 0) {
						Log.e(TAG, "[SETTING_ID_BT_CONN_STATUS] no conn status provided.");
						break;
					}
					try {
						// Throws if the bond state was never written. The exception is logged
						// and the status is still recorded.
						int bond_state = Settings.Global.getInt(mCtx.getContentResolver(), SETTINGS_BOND_STATE);
						// This break leaves the switch, so while the device is unbonded the status
						// is neither stored nor reported.
						if (bond_state == BOND_STATE_UNBINDED) {
							Log.i(TAG, "ignore SPP connection status while not bonded.");
							break;
						}

					} catch (Settings.SettingNotFoundException e) {
						Log.w(TAG, "bond state not set yet.", e);
					}

					// Only the first byte is read. A first byte of 0 gives 1
					// (BT_STATUS_CONNECTED), and a first byte of 1 gives 0
					// (BT_STATUS_DISCONNECTED).
					int connState = 1 - data[0];
					mBtConnStatus = connState;
					Settings.Global.putInt(mCtx.getContentResolver(), SETTINGS_BT_CONN_STATE, mBtConnStatus);
					mAccountCallback.onDeviceConnectStatus(mBtConnStatus);
					break;
                default:
                    Log.e(TAG, "[TYPE_SETTING] Unknown id received.");
                    break;
                }
                break;
            default:
                Log.e(TAG, "[onEvent] Unknown type received.");
                break;
            }
        }
    };

    /**
     * mCtx is assigned before get() because mServiceListener reads it in onServiceConnected. The
     * connection status always starts as disconnected and changes only on an SPP status event.
     */
    public AccountManager(Context context) {
        mCtx = context;
        mDataManager = LumiDataServiceManager.get(mServiceListener);
        mDid = Settings.Global.getString(context.getContentResolver(), SETTINGS_SYSTEM_DID);
        mUid = Settings.Global.getString(context.getContentResolver(), SETTINGS_SYSTEM_UID);
        mBtConnStatus = BT_STATUS_DISCONNECTED;
    }

    /**
     * The three request helpers each publish an empty payload and ignore the publishCommand
     * result; any answer arrives later through mDataCallback.
     */
    private void requestBondStatus() {
        if (!mServiceConnected) {
            Log.e(TAG, "call requestBondStatus() while service is not connected yet.");
            return;
        }

        mDataManager.publishCommand(TYPE_SETTING, SETTING_ID_REQUEST_BOND_STATE, new byte[0]);
    }

	private void requestConnStatus() {
		if (!mServiceConnected) {
			Log.e(TAG, "call requestConnStatus() while service is not connected yet.");
			return;
		}

		mDataManager.publishCommand(TYPE_SETTING, SETTING_ID_REQUEST_CONN_STATE, new byte[0]);
	}

    private void requestUid() {
        if (!mServiceConnected) {
            Log.e(TAG, "call requestUid() while service is not connected yet.");
            return;
        }

        mDataManager.publishCommand(TYPE_SETTING, SETTING_ID_REQUEST_DID_UID, new byte[0]);
    }

    /**
     * Get Device ID
     * User must implement IAccountInfoCallback.onGetDeviceId() to get result.
     *
     * @return true for request success, otherwise false.
     */
    public boolean getDeviceId() {
        if (mAccountCallback == null) {
            Log.e(TAG, "No AccountInfoCallback found, please register a callback before call getDeivceId().");
            return false;
        }

        // A cached device id is answered at once on the caller's thread without contacting the
        // service; only an empty cache leads to a request.
        if (!TextUtils.isEmpty(mDid)) {
            mAccountCallback.onGetDeviceId(RES_OK, mDid);
            return true;
        }

        if (!mServiceConnected) {
            Log.e(TAG, "call getDeviceId() while service is not connected yet.");
            return false;
        }

        // The answer arrives on SETTING_ID_RETURN_DID_UID, which also updates the uid. True here
        // only means publishCommand returned 1, not that a device id was obtained.
        return mDataManager.publishCommand(TYPE_SETTING, SETTING_ID_REQUEST_DID_UID, new byte[0]) == 1;
    }

    /**
     * Get 2nd class certificate.
     * User must implement IAccountInfoCallback.onGetSecondClassCert() to get result.
     *
     * @return true for request success, otherwise false.
     */
    public boolean getSecondClassCert() {
        // Unlike getDeviceId, this method does not check for a callback, yet onEvent drops the
        // reply when no callback is set.
        if (!mServiceConnected) {
            Log.e(TAG, "call getSecondClassCert() while service is not connected yet.");
            return false;
        }
		// The packet type is INTERCONNECTION and its id is the ordinal of REQUEST_SERVER_CERT. The
		// empty ServerRequest is still set so that the request field is present in the serialized
		// packet.
		WearProtos.WearPacket.Builder builder = WearProtos.WearPacket.newBuilder().setType(WearProtos.WearPacket.Type.INTERCONNECTION)
				.setId(InterconnectionProtos.Interconnection.InterconnectionID.REQUEST_SERVER_CERT.ordinal());
		InterconnectionProtos.Interconnection.Builder interconnection = builder.getInterconnectionBuilder();
		InterconnectionProtos.Cert.ServerRequest.Builder certBuilder = interconnection.getCertServerRequestBuilder();
		interconnection.setCertServerRequest(certBuilder);
		builder.setInterconnection(interconnection);
		WearProtos.WearPacket packet = builder.build();

        // The reply arrives on ACCOUNT_ID_RETURN_SECOND_CERT, where the error code and result are
        // read from the packet's cert response.
        return mDataManager.publishCommand(TYPE_ACCOUNT, ACCOUNT_ID_SECOND_CERT, packet.toByteArray()) == 1;
    }

    /**
     * Get 3rd class certificate.
     * User must implement IAccountInfoCallback.onGetThirdClassCert() to get result.
     *
     * @param deviceInfo device information sent as the certificate request payload.
     * @return true for request success, otherwise false.
     */
    public boolean getThirdClassCert(String deviceInfo) {
        if (!mServiceConnected) {
            Log.e(TAG, "call getThirdClassCert() while service is not connected yet.");
            return false;
        }

        // A null or empty deviceInfo is rejected before any packet is built, so an empty payload
        // is never sent.
        if (deviceInfo == null || deviceInfo.isEmpty()) {
            Log.e(TAG, "getThirdClassCert: deviceInfo is empty.");
            return false;
        }

		WearProtos.WearPacket.Builder builder = WearProtos.WearPacket.newBuilder().setType(WearProtos.WearPacket.Type.INTERCONNECTION)
				.setId(InterconnectionProtos.Interconnection.InterconnectionID.REQUEST_DEVICE_CERT.ordinal());
		InterconnectionProtos.Interconnection.Builder interconnection = builder.getInterconnectionBuilder();
		InterconnectionProtos.Cert.DeviceRequest.Builder certBuilder = interconnection.getCertDeviceRequestBuilder();
		// deviceInfo is the only data in this request, and the reply arrives on
		// ACCOUNT_ID_RETURN_THIRD_CERT.
		certBuilder.setPayload(deviceInfo);
		interconnection.setCertDeviceRequest(certBuilder);
		builder.setInterconnection(interconnection);
		WearProtos.WearPacket packet = builder.build();

        return mDataManager.publishCommand(TYPE_ACCOUNT, ACCOUNT_ID_THIRD_CERT, packet.toByteArray()) == 1;
    }

    /**
     * Get Uid
     * User must implement IAccountInfoCallback.onGetUid() to get result.
     *
     * @return true for request success, otherwise false.
     */
    public boolean getUid() {
        if (mAccountCallback == null) {
            Log.e(TAG, "No AccountInfoCallback found, please register a callback before call getUid().");
            return false;
        }

        // getUid never queries the service. It reports the cached mUid, which is null if never
        // received or "" after an unbind, always with RES_OK.
        mAccountCallback.onGetUid(RES_OK, mUid);

        return true;
    }

    /**
     * Register the account information callback.
     * User should register a callback before call any other method in {@link AccountManager}
     *
     * @param callback the callback to receive account information, or null to clear it.
     */
    public void setCallback(IAccountInfoCallback callback) {
        // The new callback is told the current service state at once, so it need not wait for a
        // reconnect. Passing null makes onEvent drop every later event.
        mAccountCallback = callback;
        if (mAccountCallback != null) {
            mAccountCallback.onServiceStatusChanged(mServiceConnected);
        }
    }

}
