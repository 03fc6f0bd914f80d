/*
 * Gathers the integer result codes of a Bluetooth Low Energy wrapper into one holder of public
 * static final constants, with zero for success and a negative value for every failure. Failures
 * are grouped by magnitude: values near zero for general and socket errors, the -1000s for
 * scanning, -2000s for advertising, -3000s for the GATT client, -4000s for the GATT server, -5000s
 * for background and offload services and -6000s for connection management. Every value is
 * distinct, so a returned code can be matched to its name with == alone; the class holds no state.
 */
package com.wrapper.ble;

/**
 * These are compile-time constants, so their values are inlined where used; changing a number
 * needs every user recompiled, and a new code must not reuse any value already listed.
 */
public class BleErrorCode {

    /**
     * The only non-negative code here, so a test of result < 0 separates every failure in this
     * class from success.
     */
    public static final int ERROR_CODE_SUCCESS = 0;

    /**
     * Catch-all failure; the more specific general codes continue downward from -2 to -21.
     */
    public static final int ERROR_CODE_GENERAL_FAILED = -1;

    public static final int ERROR_CODE_NOT_INITIATED = -2;

    public static final int ERROR_CODE_ALREADY_INITIATED = -3;

    public static final int ERROR_CODE_PERMISSION_DENIED = -4;

    public static final int ERROR_CODE_BLUETOOTH_SERVICE_EXCEPTION = -5;

    public static final int ERROR_CODE_BLUETOOTH_ADAPTER_EXCEPTION = -6;

    public static final int ERROR_CODE_PARAMETER_INVALID = -7;

    /**
     * Socket codes continue from -7 at -9; no constant in this class holds -8.
     */
    public static final int ERROR_CODE_BLE_SOCKET_CREATE_EXCEPTION = -9;

    /**
     * Failure to connect to a remote device
     */
    public static final int ERROR_CODE_BLE_SOCKET_CONNECT_EXCEPTION = -10;

    /**
     * Exceed the number of gatt connection
     */
    public static final int ERROR_CODE_BLE_L2CAP_MORE_THAN_MAX_DEVICES = -11;

    /**
     * The connection object is null.
     */
    public static final int ERROR_CODE_CONNECTION_OBJECT_NULL = -12;

    /**
     * The BLE server socket is null.
     */
    public static final int ERROR_CODE_BLE_SERVER_SOCKET_NULL = -13;


    /**
     * Differs from -13: that code is for a null server socket, while this one is for an accept on
     * a socket that exists.
     */
    public static final int ERROR_CODE_BLE_SERVER_SOCKET_ACCEPT_ERROR = -14;


    public static final int ERROR_CODE_READ_OR_WRITE_THROWN_IOEXCEPTION = -15;

    public static final int ERROR_CODE_BLE_ADDRESS_INVALID = -16;

    /**
     * The GATT object associated with Mac address is null.
     */
    public static final int ERROR_CODE_BLE_GATT_NULL_FAILED = -17;

    /**
     * General write failure; -20 and -99 are the narrower write failures tied to a Bluetooth
     * restriction.
     */
    public static final int ERROR_CODE_WRITE_FAILURE = -18;

    /**
     * the GATT is not disconnected
     */
    public static final int ERROR_CODE_GATT_NOT_DISCONNECTED = -19;

    /**
     * the write failure due to a Bluetooth restriction
     */
    public static final int ERROR_CODE_BLESOCKET_WRITE_FAILURE_DUE_TO_BLUETOOTH_RESTRICT = -20;

    /**
     * the Bluetooth is turned off
     */
    public static final int ERROR_CODE_BLUETOOTH_OFF = -21;

    /**
     * BLE-SCANNER错误
     */

    public static final int ERROR_CODE_SCAN_FAILED = -1001;
    public static final int ERROR_CODE_SCANNER_NULL = -1002;

    /**
     * Although listed with the scanner codes, -99 lies outside the -1000 range and carries the
     * same restriction meaning as -20, so code that looks for a restriction failure has to test
     * both values.
     */
    public static final int ERROR_CODE_WRITE_FAILURE_DUE_TO_BLUETOOTH_RESTRICT = -99;

    /**
     * BLE-ADVERTISER错误
     */

    public static final int ERROR_CODE_ADVERTISER_NULL = -2001;
    /**
     * Advertiser codes run consecutively from -2001 to -2011, so the next free advertiser value is
     * -2012.
     */
    public static final int ERROR_CODE_ABOVE_MAX_NUMBER = -2002;
    public static final int ERROR_CODE_PARAMETER_EXCEPTION = -2003;
    public static final int ERROR_CODE_ADVERTISING_DATA_ERROR = -2004;
    public static final int ERROR_CODE_HANDLE_NOT_ADVERTISING = -2005;
    public static final int ERROR_CODE_BLE_ADVERTISER_ILLEGAL_STATE_EXCEPTION = -2006;
    public static final int ERROR_CODE_BLE_ADVERTISER_ILLEGAL_ARGUMENT_EXCEPTION = -2007;
    public static final int ERROR_CODE_BLE_ADVERTISER_EXCEPTION = -2008;
    public static final int ERROR_CODE_BLE_PARAMETER_EXTEND_EXCEPTION = -2009;
    public static final int ERROR_CODE_BLE_EXT_ADVERTISER_EXCEPTION = -2010;
    public static final int ERROR_CODE_BLE_ADV_CALLBACK_NULL = -2011;

    /**
     * GATT client错误
     */

    public static final int ERROR_CODE_GATT_CLIENT_NULL = -3000;
    /**
     * Client codes start at -3000 for the null client and run without gaps to -3014, unlike the
     * advertiser block, which starts at -2001.
     */
    public static final int ERROR_CODE_DEVICE_NOT_CONNECTED = -3001;
    public static final int ERROR_CODE_MTU_SIZE_ERROR = -3002;
    public static final int ERROR_CODE_EXCHANGE_MTU_FAILED = -3003;
    public static final int ERROR_CODE_DISCOVER_SERVICE_FAILED = -3004;
    public static final int ERROR_CODE_NOTIFY_CHARACTER_FAILED = -3005;
    public static final int ERROR_CODE_WRITE_CHARACTER_FAILED = -3006;
    public static final int ERROR_CODE_SET_NOTIFY_FAILED = -3007;
    public static final int ERROR_CODE_GATT_SERVICE_NULL = -3008;
    public static final int ERROR_CODE_CHARACTER_NULL = -3009;
    public static final int ERROR_CODE_CONNECT_FAILED = -3010;
    public static final int ERROR_CODE_DESCRIPTOR_NULL = -3011;
    public static final int ERROR_CODE_GET_REMOTE_DEVICE_FAIL = -3012;
    public static final int ERROR_CODE_NOT_CONNECTED_WITH_SERVICE = -3013;
    public static final int ERROR_CODE_ACL_DISCONNECT_FOR_SERVICES_CHANGED = -3014;

    /**
     * GATT server错误
     */

    public static final int ERROR_CODE_GATT_SERVER_NULL = -4000;
    /**
     * Server codes run from -4000 for the null server to -4009 with no gaps.
     */
    public static final int ERROR_CODE_ADD_CHARACTERISTIC_FAILED = -4001;
    public static final int ERROR_CODE_OPEN_GATT_SERVER_FAILED = -4002;
    public static final int ERROR_CODE_ADD_SERVICE_FAILED = -4003;
    public static final int ERROR_CODE_UNKNOWN_SERVICE_UUID = -4004;
    public static final int ERROR_CODE_DISCONNECTED_DEVICE = -4005;
    public static final int ERROR_CODE_TOO_LARGE_DATA = -4006;
    public static final int ERROR_CODE_NOTIFY_CHARACTER_UNKNOWN = -4007;
    public static final int ERROR_CODE_REMOVE_SERVICE_FAILED = -4008;
    public static final int ERROR_CODE_SERVER_SERVICE_NULL = -4009;

    /**
     * BLE background service错误
     */
    public static final int ERROR_CODE_BACKGROUND_SCANNER_NULL = -5000;
    /**
     * Background and offload services each have a matching pair of already-bound and unbound
     * codes, running to -5008.
     */
    public static final int ERROR_CODE_BACKGROUND_SERVICE_ALREADY_BOUND = -5001;
    public static final int ERROR_CODE_BACKGROUND_SERVICE_SECURITY_EXCEPTION = -5002;
    public static final int ERROR_CODE_BIND_BACKGROUND_SERVICE_FAILED = -5003;
    public static final int ERROR_CODE_BACKGROUND_SERVICE_UNBOUND = -5004;
    public static final int ERROR_CODE_BIND_OFFLOAD_SERVICE_FAILED = -5005;
    public static final int ERROR_CODE_OFFLOAD_SERVICE_ALREADY_BOUND = -5006;
    public static final int ERROR_CODE_OFFLOAD_SERVICE_UNBOUND = -5007;
    public static final int ERROR_CODE_UNBIND_OFFLOAD_SERVICE_FAILED = -5008;

    /**
     * 管理BleService connect的错误码
     */
    public static final int ERROR_CODE_CONN_EXCEPTION_AND_CLOSED = -6000;
    /**
     * The connection-management block holds just -6000 and this timeout at -6001.
     */
    public static final int ERROR_CODE_CONN_GATT_TIMEOUT = -6001;

}
