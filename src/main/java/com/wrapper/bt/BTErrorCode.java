/*
 * Defines the integer status codes that the RFCOMM wrapper methods return in place of exceptions.
 * Zero means success and each failure has its own negative value, so callers can branch on the
 * exact constant or simply test for a result below zero.
 */
package com.wrapper.bt;

public class BTErrorCode {
    public static final int ERROR_CODE_SUCCESS = 0;
    public static final int ERROR_CODE_GENERAL_FAILED = -1;
    public static final int ERROR_CODE_NOT_INITIATED = -2;
    public static final int ERROR_CODE_ALREADY_INITIATED = -3;
    public static final int ERROR_CODE_PERMISSION_DENIED = -4;
    public static final int ERROR_CODE_BLUETOOTH_SERVICE_EXCEPTION = -5;
    public static final int ERROR_CODE_BLUETOOTH_ADAPTER_EXCEPTION = -6;
    public static final int ERROR_CODE_PARAMETER_INVALID = -7;
    public static final int ERROR_CODE_BLUETOOTH_DEVICE_TO_CONNECT_IS_NULL = -8;
    public static final int ERROR_CODE_BLUETOOTH_SOCKET_CREATE_EXCEPTION = -9;
    public static final int ERROR_CODE_BLUETOOTH_SOCKET_CONNECT_EXCEPTION = -10;
    public static final int ERROR_CODE_RFCOMM_MORE_THAN_MAX_DEVICES = -11;
    public static final int ERROR_CODE_CONNECTION_OBJECT_NULL = -12;
    public static final int ERROR_CODE_BLUETOOTH_SERVER_SOCKET_NULL = -13;
    public static final int ERROR_CODE_BLUETOOTH_SERVER_SOCKET_ACCEPT_ERROR = -14;
    public static final int ERROR_CODE_READ_OR_WRITE_THROWN_IOEXCEPTION = -15;

    /**
     * Values from -16 onward come from address handling, from the restricted write path in
     * RfcommSocket.write(byte[], int) and from connection states.
     */
    public static final int ERROR_CODE_BLUETOOTH_ADDRESS_INVALID = -16;
    public static final int ERROR_CODE_WRITE_FAILURE_DUE_TO_BLUETOOTH_RESTRICT = -17;
    public static final int ERROR_CODE_WRITE_FAILURE = -18;
    public static final int ERROR_CODE_HFP_OR_A2DP_CONNECTED = -19;
    public static final int ERROR_CODE_HFP_OR_A2DP_NOT_CONNECTED = -20;
    public static final int ERROR_CODE_HFP_OR_A2DP_NOT_SUPPORT = -21;
    /**
     * Returned by RfcommSocket.connect when close() was called after a failed attempt, so no retry
     * is made.
     */
    public static final int ERROR_CODE_CONN_EXCEPTION_AND_CLOSED = -22;
}
