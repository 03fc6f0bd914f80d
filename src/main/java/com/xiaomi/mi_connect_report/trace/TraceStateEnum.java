/*
 * Defines connection-tracing events as constants, each with a fixed integer code and a short text,
 * and turns other signals into those events: raw codes, result codes, message names and the active
 * governor's mode. Client states use codes 1 to 46, server states use codes from 10001, and 99999
 * marks an unknown state. The enum's constructor stores each constant's code and text, and fromInt
 * turns a code back into its constant. Every mapping helper ends in a catch-all constant, such as
 * an unknown-message, unknown or failed state, so none of them returns null.
 */
package com.xiaomi.mi_connect_report.trace;

import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;

/**
 * Declaration order does not affect lookup: every helper below matches on codes, result codes or
 * message names, never on ordinal(), so constants can be reordered without changing any mapping.
 */
public enum TraceStateEnum {
    /**
     * Overall outcome of a client connection attempt; getClientConnectionStateFromResultCode picks
     * between the failed and success codes 2 and 3.
     */
    TRACE_STATE_CLIENT_CONNECTION_BEGIN(1, "client connection begin"),
    TRACE_STATE_CLIENT_CONNECTION_FAILED(2, "client connection failed"),
    TRACE_STATE_CLIENT_CONNECTION_SUCCESS(3,"client connection success"),

    /**
     * Client steps for invited connections and for Wi-Fi P2P group setup; none of the helpers
     * below returns these, so code that records them must name the constant directly.
     */
    TRACE_STATE_CLIENT_INVITE_CONNECTION(4,"client invite connection"),
    TRACE_STATE_CLIENT_START_CREATE_P2P_GROUP(5,"client start create p2p group"),
    TRACE_STATE_CLIENT_SET_P2P_CONFIG(6,"client set current setting p2p"),
    TRACE_STATE_CLIENT_START_CONNECT_P2P(7,"client start connect p2p"),

    /**
     * One constant per transport, chosen by getConnectionStateFromGovernor from the governor's
     * mode; code 9 is not assigned, so fromInt(9) yields TRACE_STATE_UNKNOWN.
     */
    TRACE_STATE_CLIENT_CONNECTED_UNKNOWN(8,"client connected unknown type"),
    TRACE_STATE_CLIENT_CONNECTED_BT(10,"client connected bt"),
    TRACE_STATE_CLIENT_CONNECTED_BLE(11,"client connected ble"),
    TRACE_STATE_CLIENT_CONNECTED_BT_CLASSIC(12,"client connected bt classic"),
    TRACE_STATE_CLIENT_CONNECTED_BONJOUR(13,"client connected bonjour"),
    TRACE_STATE_CLIENT_CONNECTED_P2P(14,"client connected p2p"),
    TRACE_STATE_CLIENT_CONNECTED_SOFTAP(15,"client connected softap"),
    TRACE_STATE_CLIENT_CONNECTED_NFC(16,"client connected nfc"),
    TRACE_STATE_CLIENT_CONNECTED_NEW(17,"client connected new type"),

    /**
     * Client handshake steps from sending device info through remote accept or reject; only codes
     * 25, 26 and 27 are reachable through the message-name helpers, and 27 is also returned for a
     * rejected result code.
     */
    TRACE_STATE_CLIENT_START_SEND_DEVICE_INFO(18,"client start send device info"),
    TRACE_STATE_CLIENT_START_SET_ATTRIBUTE_NOTIFICATION(19,"client start attribute notification"),
    TRACE_STATE_CLIENT_GET_OR_READ_ID_HASH(20,"client get or read id hash"),
    TRACE_STATE_CLIENT_START_PAIR(21,"client start pair"),
    TRACE_STATE_CLIENT_START_ACCOUNT_VERIFY(22,"client start account verify"),
    TRACE_STATE_CLIENT_START_AUTH(23,"client start auth"),
    TRACE_STATE_CLIENT_START_CHECK_SERVER_STATUS(24,"client start check server status"),
    TRACE_STATE_CLIENT_REQUEST_CONNECTION(25,"client request connection"),
    TRACE_STATE_CLIENT_REMOTE_ACCEPT_CONNECTION(26,"client remote accept connection"),
    TRACE_STATE_CLIENT_REMOTE_REJECT_CONNECTION(27,"client remote reject connection"),

    /**
     * Events the client derives from messages; the RECEIVE variants come from
     * getClientReceivedConnectionStateFromMsg, the others from getClientConnectionStateFromMsg and
     * the int overload.
     */
    TRACE_STATE_CLIENT_RECEIVE_REMOTE_ACCEPT_CONNECTION(28,"client receive remote accept connection"),
    TRACE_STATE_CLIENT_RECEIVE_REMOTE_REJECT_CONNECTION(29,"client receive remote reject connection"),
    TRACE_STATE_CLIENT_LOCAL_DISCONNECT(30,"client local disconnect"),
    TRACE_STATE_CLIENT_REMOTE_DISCONNECT(31,"client remote disconnect"),
    TRACE_STATE_CLIENT_RECEIVE_REMOTE_DISCONNECT(32,"client receive remote disconnect"),
    TRACE_STATE_CLIENT_APP_DATA_RECEIVED(33,"client app data received"),
    TRACE_STATE_CLIENT_CONNECT_GOVERNOR_CHANGED(34,"client connect governor changed"),
    TRACE_STATE_CLIENT_REMOTE_SOFTAP_START_SUCCESS(35,"client remote softap start success"),
    TRACE_STATE_CLIENT_REMOTE_GO_START_SUCCESS(36,"client remote go start success"),
    TRACE_STATE_CLIENT_SOFTAP_CONNECT_SUCCESS(37,"client softap connect success"),
    TRACE_STATE_CLIENT_P2P_CONNECT_SUCCESS(38,"client p2p connect success"),
    TRACE_STATE_CLIENT_REMOTE_SOFTAP_START_FAILURE(39,"client remote softap start failure"),
    TRACE_STATE_CLIENT_REMOTE_P2P_START_FAILURE(40,"client remote p2p start failure"),
    TRACE_STATE_CLIENT_REMOTE_SOFTAP_CONNECT_FAILURE(41,"client remote softap connect failure"),
    TRACE_STATE_CLIENT_REMOTE_P2P_CONNECT_FAILURE(42,"client remote p2p connect failure"),
    TRACE_STATE_CLIENT_UNKNOWN_MSG(43,"client unknown msg"),

    /**
     * Last client codes; 46 closes the client range, and any code from 47 to 10000 falls through
     * fromInt to TRACE_STATE_UNKNOWN.
     */
    TRACE_STATE_CLIENT_START_WAITING_CONNECTION(44,"client start waiting connection"),
    TRACE_STATE_CLIENT_START_UPDATE_CLIENT_CURRENT_SETTING(45,"client start update client current setting"),
    TRACE_STATE_CLIENT_CONNECTION_END(46,"connection end"),

    /**
     * Server states start at 10001, which keeps them apart from client codes, so one int field can
     * carry either side and fromInt still resolves it.
     */
    TRACE_STATE_SERVER_UPDATE_DEVICE_INFO(10001,"server update device info"),

    /**
     * Server account handshake events, codes 10002 to 10004; like the pair and status events
     * below, no helper here returns them.
     */
    TRACE_STATE_SERVER_ACCOUNT_CLIENT_HELLO(10002,"server receive account client hello"),
    TRACE_STATE_SERVER_ACCOUNT_CLIENT_AUTH(10003,"server receive account client auth"),
    TRACE_STATE_SERVER_ACCOUNT_ON_AUTH(10004,"server account on auth"),

    TRACE_STATE_SERVER_PAIR_WRITTEN(10005,"server pair written"),
    TRACE_STATE_SERVER_PAIR_READ(10006,"server pair read"),

    /**
     * From 10010 on, most server events come in pairs: a plain constant from
     * getServerConnectionStateFromMsg and a SEND constant from
     * getServerSendConnectionStateFromMsg, both keyed by the same message name.
     */
    TRACE_STATE_SERVER_GET_STATUS(10007,"server get status"),
    TRACE_STATE_SERVER_GET_SUPP_SETTING(10008,"server get support setting"),
    TRACE_STATE_SERVERR_GET_CURR_SETTING(10009,"server get current setting"),
    TRACE_STATE_SERVER_REQUEST_CONNETION(10010,"server receive request connection"),
    TRACE_STATE_SERVER_REMOTE_ACCEPT_CONNECTION(10011,"server receive remote accept connection"),
    TRACE_STATE_SERVER_SEND_REMOTE_ACCEPT_CONNECTION(10012,"server send remote accept connection"),
    TRACE_STATE_SERVER_REMOTE_REJECT_CONNECTION(10013,"server receive remote reject connection"),
    TRACE_STATE_SERVER_SEND_REMOTE_REJECT_CONNECTION(10014,"server send remote reject connection"),
    TRACE_STATE_SERVER_LOCAL_DISCONNECT(10015,"server local disconnect"),
    TRACE_STATE_SERVER_REMOTE_DISCONNECT(10016,"server receive remote disconnect"),
    TRACE_STATE_SERVER_SEND_REMOTE_DISCONNECT(10017,"server send remote disconnect"),
    TRACE_STATE_SERVER_APP_DATA_RECEIVED(10018,"server data received"),
    TRACE_STATE_SERVER_CONNECT_GOVERNOR_CHANGED(10019,"server governor changed"),
    TRACE_STATE_SERVER_REMOTE_SOFTAP_START_SUCCESS(10020,"server remote softap start success"),
    TRACE_STATE_SERVER_SEND_REMOTE_SOFTAP_START_SUCCESS(10021,"server send remote softap start success"),
    TRACE_STATE_SERVER_REMOTE_P2P_START_SUCCESS(10022,"server remote p2p start success"),
    TRACE_STATE_SERVER_SEND_REMOTE_P2P_START_SUCCESS(10023,"server send remote p2p start success"),
    TRACE_STATE_SERVER_REMOTE_SOFTAP_START_FAILURE(10024,"server remote softap start failure"),
    TRACE_STATE_SERVER_SEND_REMOTE_SOFTAP_START_FAILURE(10025,"server send remote softap start failure"),
    TRACE_STATE_SERVER_REMOTE_P2P_GO_START_FAILURE(10026,"server remote p2p go start failure"),
    TRACE_STATE_SERVER_SEND_REMOTE_P2P_GO_START_FAILURE(10027,"server send remote p2p go start failure"),
    TRACE_STATE_SERVER_REMOTE_SOFTAP_CONNECTION_FAILURE(10028,"server remote softap connection failure"),
    TRACE_STATE_SERVER_SEND_REMOTE_SOFTAP_CONNECTION_FAILURE(10029,"server send remote softap connection failure"),
    TRACE_STATE_SERVER_REMOTE_P2P_CONNECTION_FAILURE(10030,"server remote p2p connection failure"),
    TRACE_STATE_SERVER_SEND_REMOTE_P2P_CONNECTION_FAILURE(10031,"server send remote p2p connection failure"),
    TRACE_STATE_SERVER_START_CONNECT_P2P(10032,"server start connect p2p"),
    TRACE_STATE_SERVER_UNKNOWN_MSG(10033,"server unknown msg"),
    /**
     * 10034 and 10035 are the server outcomes of getServerConnectionStateFromResultCode; a
     * rejected result maps to 10013 instead.
     */
    TRACE_STATE_SERVER_CONNECTION_SUCCESS(10034,"server connection success"),
    TRACE_STATE_SERVER_CONNECTION_FAILED(10035,"server connection failed"),
    TRACE_STATE_SERVER_HANDLE_INVITE_CONNECTION(10036,"server handle invite connection"),
    TRACE_STATE_SERVER_INVITE_CONNECTION_SUCCESS(10037,"server invite connection success"),
    TRACE_STATE_SERVER_CONNECTION_END(10038,"server connection end"),
    /**
     * Catch-all returned by fromInt for any code without a constant, and by
     * getConnectionStateFromGovernor when the governor is null; its own code 99999 has no branch
     * and reaches it through the fallback.
     */
    TRACE_STATE_UNKNOWN(99999,"unknown state")
    ;

    /**
     * Numeric code kept for the trace; it is assigned only in the constructor and is unique across
     * all constants, which fromInt relies on.
     */
    private int code;
    /**
     * Text for logs or reports; it is never parsed, so changing it does not affect any mapping.
     */
    private String description;

    TraceStateEnum(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Reverse of getCode, tried one comparison at a time; every constant except
     * TRACE_STATE_UNKNOWN has a branch, so fromInt(c.getCode()) == c holds for each one. A new
     * constant needs its own branch here, or its code will come back as TRACE_STATE_UNKNOWN.
     * Example: fromInt(14) returns TRACE_STATE_CLIENT_CONNECTED_P2P, while fromInt(47) tries every
     * branch and returns TRACE_STATE_UNKNOWN.
     */
    public static TraceStateEnum fromInt(int state) {
        if (state == TRACE_STATE_CLIENT_CONNECTION_BEGIN.getCode()) {
            return TRACE_STATE_CLIENT_CONNECTION_BEGIN;
        } else if (state == TRACE_STATE_CLIENT_CONNECTION_FAILED.getCode()) {
            return TRACE_STATE_CLIENT_CONNECTION_FAILED;
        } else if (state == TRACE_STATE_CLIENT_CONNECTION_SUCCESS.getCode()) {
            return TRACE_STATE_CLIENT_CONNECTION_SUCCESS;
        } else if (state == TRACE_STATE_CLIENT_INVITE_CONNECTION.getCode()) {
            return TRACE_STATE_CLIENT_INVITE_CONNECTION;
        } else if (state == TRACE_STATE_CLIENT_START_CREATE_P2P_GROUP.getCode()) {
            return TRACE_STATE_CLIENT_START_CREATE_P2P_GROUP;
        } else if (state == TRACE_STATE_CLIENT_SET_P2P_CONFIG.getCode()) {
            return TRACE_STATE_CLIENT_SET_P2P_CONFIG;
        } else if (state == TRACE_STATE_CLIENT_START_CONNECT_P2P.getCode()) {
            return TRACE_STATE_CLIENT_START_CONNECT_P2P;
        } else if (state == TRACE_STATE_CLIENT_CONNECTED_UNKNOWN.getCode()) {
            return TRACE_STATE_CLIENT_CONNECTED_UNKNOWN;
        } else if (state == TRACE_STATE_CLIENT_CONNECTED_BT.getCode()) {
            return TRACE_STATE_CLIENT_CONNECTED_BT;
        } else if (state == TRACE_STATE_CLIENT_CONNECTED_BLE.getCode()) {
            return TRACE_STATE_CLIENT_CONNECTED_BLE;
        } else if (state == TRACE_STATE_CLIENT_CONNECTED_BT_CLASSIC.getCode()) {
            return TRACE_STATE_CLIENT_CONNECTED_BT_CLASSIC;
        } else if (state == TRACE_STATE_CLIENT_CONNECTED_BONJOUR.getCode()) {
            return TRACE_STATE_CLIENT_CONNECTED_BONJOUR;
        } else if (state == TRACE_STATE_CLIENT_CONNECTED_P2P.getCode()) {
            return TRACE_STATE_CLIENT_CONNECTED_P2P;
        } else if (state == TRACE_STATE_CLIENT_CONNECTED_SOFTAP.getCode()) {
            return TRACE_STATE_CLIENT_CONNECTED_SOFTAP;
        } else if (state == TRACE_STATE_CLIENT_CONNECTED_NFC.getCode()) {
            return TRACE_STATE_CLIENT_CONNECTED_NFC;
        } else if (state == TRACE_STATE_CLIENT_CONNECTED_NEW.getCode()) {
            return TRACE_STATE_CLIENT_CONNECTED_NEW;
        } else if (state == TRACE_STATE_CLIENT_START_SEND_DEVICE_INFO.getCode()) {
            return TRACE_STATE_CLIENT_START_SEND_DEVICE_INFO;
        } else if (state == TRACE_STATE_CLIENT_START_SET_ATTRIBUTE_NOTIFICATION.getCode()) {
            return TRACE_STATE_CLIENT_START_SET_ATTRIBUTE_NOTIFICATION;
        } else if (state == TRACE_STATE_CLIENT_GET_OR_READ_ID_HASH.getCode()) {
            return TRACE_STATE_CLIENT_GET_OR_READ_ID_HASH;
        } else if (state == TRACE_STATE_CLIENT_START_PAIR.getCode()) {
            return TRACE_STATE_CLIENT_START_PAIR;
        } else if (state == TRACE_STATE_CLIENT_START_ACCOUNT_VERIFY.getCode()) {
            return TRACE_STATE_CLIENT_START_ACCOUNT_VERIFY;
        } else if (state == TRACE_STATE_CLIENT_START_AUTH.getCode()) {
            return TRACE_STATE_CLIENT_START_AUTH;
        } else if (state == TRACE_STATE_CLIENT_START_CHECK_SERVER_STATUS.getCode()) {
            return TRACE_STATE_CLIENT_START_CHECK_SERVER_STATUS;
        } else if (state == TRACE_STATE_CLIENT_REQUEST_CONNECTION.getCode()) {
            return TRACE_STATE_CLIENT_REQUEST_CONNECTION;
        } else if (state == TRACE_STATE_CLIENT_REMOTE_ACCEPT_CONNECTION.getCode()) {
            return TRACE_STATE_CLIENT_REMOTE_ACCEPT_CONNECTION;
        } else if (state == TRACE_STATE_CLIENT_REMOTE_REJECT_CONNECTION.getCode()) {
            return TRACE_STATE_CLIENT_REMOTE_REJECT_CONNECTION;
        } else if (state == TRACE_STATE_CLIENT_RECEIVE_REMOTE_ACCEPT_CONNECTION.getCode()) {
            return TRACE_STATE_CLIENT_RECEIVE_REMOTE_ACCEPT_CONNECTION;
        } else if (state == TRACE_STATE_CLIENT_RECEIVE_REMOTE_REJECT_CONNECTION.getCode()) {
            return TRACE_STATE_CLIENT_RECEIVE_REMOTE_REJECT_CONNECTION;
        } else if (state == TRACE_STATE_CLIENT_LOCAL_DISCONNECT.getCode()) {
            return TRACE_STATE_CLIENT_LOCAL_DISCONNECT;
        } else if (state == TRACE_STATE_CLIENT_REMOTE_DISCONNECT.getCode()) {
            return TRACE_STATE_CLIENT_REMOTE_DISCONNECT;
        } else if (state == TRACE_STATE_CLIENT_RECEIVE_REMOTE_DISCONNECT.getCode()) {
            return TRACE_STATE_CLIENT_RECEIVE_REMOTE_DISCONNECT;
        } else if (state == TRACE_STATE_CLIENT_APP_DATA_RECEIVED.getCode()) {
            return TRACE_STATE_CLIENT_APP_DATA_RECEIVED;
        } else if (state == TRACE_STATE_CLIENT_CONNECT_GOVERNOR_CHANGED.getCode()) {
            return TRACE_STATE_CLIENT_CONNECT_GOVERNOR_CHANGED;
        } else if (state == TRACE_STATE_CLIENT_REMOTE_SOFTAP_START_SUCCESS.getCode()) {
            return TRACE_STATE_CLIENT_REMOTE_SOFTAP_START_SUCCESS;
        } else if (state == TRACE_STATE_CLIENT_REMOTE_GO_START_SUCCESS.getCode()) {
            return TRACE_STATE_CLIENT_REMOTE_GO_START_SUCCESS;
        } else if (state == TRACE_STATE_CLIENT_SOFTAP_CONNECT_SUCCESS.getCode()) {
            return TRACE_STATE_CLIENT_SOFTAP_CONNECT_SUCCESS;
        } else if (state == TRACE_STATE_CLIENT_P2P_CONNECT_SUCCESS.getCode()) {
            return TRACE_STATE_CLIENT_P2P_CONNECT_SUCCESS;
        } else if (state == TRACE_STATE_CLIENT_REMOTE_SOFTAP_START_FAILURE.getCode()) {
            return TRACE_STATE_CLIENT_REMOTE_SOFTAP_START_FAILURE;
        } else if (state == TRACE_STATE_CLIENT_REMOTE_P2P_START_FAILURE.getCode()) {
            return TRACE_STATE_CLIENT_REMOTE_P2P_START_FAILURE;
        } else if (state == TRACE_STATE_CLIENT_REMOTE_SOFTAP_CONNECT_FAILURE.getCode()) {
            return TRACE_STATE_CLIENT_REMOTE_SOFTAP_CONNECT_FAILURE;
        } else if (state == TRACE_STATE_CLIENT_REMOTE_P2P_CONNECT_FAILURE.getCode()) {
            return TRACE_STATE_CLIENT_REMOTE_P2P_CONNECT_FAILURE;
        } else if (state == TRACE_STATE_CLIENT_UNKNOWN_MSG.getCode()) {
            return TRACE_STATE_CLIENT_UNKNOWN_MSG;
        } else if (state == TRACE_STATE_CLIENT_START_WAITING_CONNECTION.getCode()) {
            return TRACE_STATE_CLIENT_START_WAITING_CONNECTION;
        } else if (state == TRACE_STATE_CLIENT_START_UPDATE_CLIENT_CURRENT_SETTING.getCode()) {
            return TRACE_STATE_CLIENT_START_UPDATE_CLIENT_CURRENT_SETTING;
        } else if (state == TRACE_STATE_CLIENT_CONNECTION_END.getCode()) {
            return TRACE_STATE_CLIENT_CONNECTION_END;
        }else if (state == TRACE_STATE_SERVER_UPDATE_DEVICE_INFO.getCode()) {
            return TRACE_STATE_SERVER_UPDATE_DEVICE_INFO;
        }
        else if (state == TRACE_STATE_SERVER_ACCOUNT_CLIENT_HELLO.getCode()) {
            return TRACE_STATE_SERVER_ACCOUNT_CLIENT_HELLO;
        }
        else if (state == TRACE_STATE_SERVER_ACCOUNT_CLIENT_AUTH.getCode()) {
            return TRACE_STATE_SERVER_ACCOUNT_CLIENT_AUTH;
        }
        else if (state == TRACE_STATE_SERVER_ACCOUNT_ON_AUTH.getCode()) {
            return TRACE_STATE_SERVER_ACCOUNT_ON_AUTH;
        }
        else if (state == TRACE_STATE_SERVER_PAIR_WRITTEN.getCode()) {
            return TRACE_STATE_SERVER_PAIR_WRITTEN;
        }
        else if (state == TRACE_STATE_SERVER_PAIR_READ.getCode()) {
            return TRACE_STATE_SERVER_PAIR_READ;
        }
        else if (state == TRACE_STATE_SERVER_GET_STATUS.getCode()) {
            return TRACE_STATE_SERVER_GET_STATUS;
        }
        else if (state == TRACE_STATE_SERVER_GET_SUPP_SETTING.getCode()) {
            return TRACE_STATE_SERVER_GET_SUPP_SETTING;
        }
        else if (state == TRACE_STATE_SERVERR_GET_CURR_SETTING.getCode()) {
            return TRACE_STATE_SERVERR_GET_CURR_SETTING;
        }
        else if (state == TRACE_STATE_SERVER_REQUEST_CONNETION.getCode()) {
            return TRACE_STATE_SERVER_REQUEST_CONNETION;
        }
        else if (state == TRACE_STATE_SERVER_REMOTE_ACCEPT_CONNECTION.getCode()) {
            return TRACE_STATE_SERVER_REMOTE_ACCEPT_CONNECTION;
        }
        else if (state == TRACE_STATE_SERVER_SEND_REMOTE_ACCEPT_CONNECTION.getCode()) {
            return TRACE_STATE_SERVER_SEND_REMOTE_ACCEPT_CONNECTION;
        }
        else if (state == TRACE_STATE_SERVER_REMOTE_REJECT_CONNECTION.getCode()) {
            return TRACE_STATE_SERVER_REMOTE_REJECT_CONNECTION;
        }
        else if (state == TRACE_STATE_SERVER_SEND_REMOTE_REJECT_CONNECTION.getCode()) {
            return TRACE_STATE_SERVER_SEND_REMOTE_REJECT_CONNECTION;
        }
        else if (state == TRACE_STATE_SERVER_LOCAL_DISCONNECT.getCode()) {
            return TRACE_STATE_SERVER_LOCAL_DISCONNECT;
        }
        else if (state == TRACE_STATE_SERVER_REMOTE_DISCONNECT.getCode()) {
            return TRACE_STATE_SERVER_REMOTE_DISCONNECT;
        }
        else if (state == TRACE_STATE_SERVER_SEND_REMOTE_DISCONNECT.getCode()) {
            return TRACE_STATE_SERVER_SEND_REMOTE_DISCONNECT;
        }
        else if (state == TRACE_STATE_SERVER_APP_DATA_RECEIVED.getCode()) {
            return TRACE_STATE_SERVER_APP_DATA_RECEIVED;
        }
        else if (state == TRACE_STATE_SERVER_CONNECT_GOVERNOR_CHANGED.getCode()) {
            return TRACE_STATE_SERVER_CONNECT_GOVERNOR_CHANGED;
        }
        else if (state == TRACE_STATE_SERVER_REMOTE_SOFTAP_START_SUCCESS.getCode()) {
            return TRACE_STATE_SERVER_REMOTE_SOFTAP_START_SUCCESS;
        }
        else if (state == TRACE_STATE_SERVER_SEND_REMOTE_SOFTAP_START_SUCCESS.getCode()) {
            return TRACE_STATE_SERVER_SEND_REMOTE_SOFTAP_START_SUCCESS;
        }
        else if (state == TRACE_STATE_SERVER_REMOTE_P2P_START_SUCCESS.getCode()) {
            return TRACE_STATE_SERVER_REMOTE_P2P_START_SUCCESS;
        }
        else if (state == TRACE_STATE_SERVER_SEND_REMOTE_P2P_START_SUCCESS.getCode()) {
            return TRACE_STATE_SERVER_SEND_REMOTE_P2P_START_SUCCESS;
        }
        else if (state == TRACE_STATE_SERVER_REMOTE_SOFTAP_START_FAILURE.getCode()) {
            return TRACE_STATE_SERVER_REMOTE_SOFTAP_START_FAILURE;
        }
        else if (state == TRACE_STATE_SERVER_SEND_REMOTE_SOFTAP_START_FAILURE.getCode()) {
            return TRACE_STATE_SERVER_SEND_REMOTE_SOFTAP_START_FAILURE;
        }
        else if (state == TRACE_STATE_SERVER_REMOTE_P2P_GO_START_FAILURE.getCode()) {
            return TRACE_STATE_SERVER_REMOTE_P2P_GO_START_FAILURE;
        }
        else if (state == TRACE_STATE_SERVER_SEND_REMOTE_P2P_GO_START_FAILURE.getCode()) {
            return TRACE_STATE_SERVER_SEND_REMOTE_P2P_GO_START_FAILURE;
        }
        else if (state == TRACE_STATE_SERVER_REMOTE_SOFTAP_CONNECTION_FAILURE.getCode()) {
            return TRACE_STATE_SERVER_REMOTE_SOFTAP_CONNECTION_FAILURE;
        }
        else if (state == TRACE_STATE_SERVER_SEND_REMOTE_SOFTAP_CONNECTION_FAILURE.getCode()) {
            return TRACE_STATE_SERVER_SEND_REMOTE_SOFTAP_CONNECTION_FAILURE;
        }
        else if (state == TRACE_STATE_SERVER_REMOTE_P2P_CONNECTION_FAILURE.getCode()) {
            return TRACE_STATE_SERVER_REMOTE_P2P_CONNECTION_FAILURE;
        }
        else if (state == TRACE_STATE_SERVER_SEND_REMOTE_P2P_CONNECTION_FAILURE.getCode()) {
            return TRACE_STATE_SERVER_SEND_REMOTE_P2P_CONNECTION_FAILURE;
        }
        else if (state == TRACE_STATE_SERVER_START_CONNECT_P2P.getCode()) {
            return TRACE_STATE_SERVER_START_CONNECT_P2P;
        }
        else if (state == TRACE_STATE_SERVER_UNKNOWN_MSG.getCode()) {
            return TRACE_STATE_SERVER_UNKNOWN_MSG;
        }else if (state == TRACE_STATE_SERVER_HANDLE_INVITE_CONNECTION.getCode()) {
            return TRACE_STATE_SERVER_HANDLE_INVITE_CONNECTION;
        }else if (state == TRACE_STATE_SERVER_INVITE_CONNECTION_SUCCESS.getCode()) {
            return TRACE_STATE_SERVER_INVITE_CONNECTION_SUCCESS;
        }else if(state==TRACE_STATE_SERVER_CONNECTION_SUCCESS.getCode()){
            return TRACE_STATE_SERVER_CONNECTION_SUCCESS;
        }else if(state==TRACE_STATE_SERVER_CONNECTION_FAILED.getCode()){
            return TRACE_STATE_SERVER_CONNECTION_FAILED;
        }else if(state==TRACE_STATE_SERVER_CONNECTION_END.getCode()){
            return TRACE_STATE_SERVER_CONNECTION_END;
        }

        // Reached for any unmatched int, including negatives, 0, the gaps and 99999 itself.
        return TRACE_STATE_UNKNOWN;
    }

    /**
     * Compares the code against two ResultCode values: GENERAL_SUCCESS maps to client success (3)
     * and REJECTED maps to the client remote-reject state (27). Any other code, including one this
     * method has never seen, counts as client connection failed (2), so a new error code is traced
     * as a failure unless a branch is added.
     */
    public static TraceStateEnum getClientConnectionStateFromResultCode(int code) {
        if (code == ResultCode.GENERAL_SUCCESS.getCode()) {
            return TRACE_STATE_CLIENT_CONNECTION_SUCCESS;
        } else if ((code == ResultCode.REJECTED.getCode())) {
            return TRACE_STATE_CLIENT_REMOTE_REJECT_CONNECTION;
        }
        return TRACE_STATE_CLIENT_CONNECTION_FAILED;
    }

    // message code 6 is a local disconnect, 7 a remote disconnect
    public static TraceStateEnum getClientConnectionStateFromMsg(int code) {
        // Only exact 6 and 7 are matched; every other int, including 0 and negatives, becomes
        // TRACE_STATE_CLIENT_UNKNOWN_MSG.
        if (code == 6) {
            return TRACE_STATE_CLIENT_LOCAL_DISCONNECT;
        } else if ((code == 7)) {
            return TRACE_STATE_CLIENT_REMOTE_DISCONNECT;
        }
        return TRACE_STATE_CLIENT_UNKNOWN_MSG;
    }

    /**
     * Covers only the five messages a client gets from the peer, mapping them to the RECEIVE or
     * connect-success constants. The same message names mean something else in
     * getClientConnectionStateFromMsg: "MSG_CON_REMOTE_ACCEPT_CONNECTION" gives code 28 here but
     * code 26 there, so the caller's choice of method decides which event is traced. A switch on a
     * String throws NullPointerException for null.
     */
    public static TraceStateEnum getClientReceivedConnectionStateFromMsg(String msg) {
        switch (msg) {
            case "MSG_CON_REMOTE_ACCEPT_CONNECTION":
                return TRACE_STATE_CLIENT_RECEIVE_REMOTE_ACCEPT_CONNECTION;
            case "MSG_CON_REMOTE_REJECT_CONNECTION":
                return TRACE_STATE_CLIENT_RECEIVE_REMOTE_REJECT_CONNECTION;
            case "MSG_CON_REMOTE_DISCONNECT":
                return TRACE_STATE_CLIENT_RECEIVE_REMOTE_DISCONNECT;
            case "MSG_DATA_SOFTAP_CONNECTION_SUCCESS":
                return TRACE_STATE_CLIENT_SOFTAP_CONNECT_SUCCESS;
            case "MSG_DATA_P2P_CONNECTION_SUCCESS":
                return TRACE_STATE_CLIENT_P2P_CONNECT_SUCCESS;
        }
        // Any name not listed, including the empty string, falls through to the client
        // unknown-message state (43).
        return TRACE_STATE_CLIENT_UNKNOWN_MSG;
    }

    /**
     * Wider client mapping for the messages the client handles itself, with fifteen names.
     * Matching is exact and case-sensitive, as String switch uses equals. The two
     * connection-success names give the same constants as in the received variant; the accept,
     * reject and disconnect names do not. A null msg throws NullPointerException, and an unlisted
     * name returns code 43.
     */
    public static TraceStateEnum getClientConnectionStateFromMsg(String msg) {
        switch (msg) {
            case "MSG_CON_LOCAL_DISCONNECT":
                return TRACE_STATE_CLIENT_LOCAL_DISCONNECT;
            case "MSG_CON_REMOTE_DISCONNECT":
                return TRACE_STATE_CLIENT_REMOTE_DISCONNECT;
            case "MSG_APP_DATA_RECEIVED":
                return TRACE_STATE_CLIENT_APP_DATA_RECEIVED;
            // For the remote SoftAP and P2P group owner results, success and failure of the same
            // access point type map to separate constants (35, 36, 39, 40).
            case "MSG_DATA_REMOTE_SOFTAP_SERVER_START_SUCCESS":
                return TRACE_STATE_CLIENT_REMOTE_SOFTAP_START_SUCCESS;
            case "MSG_DATA_REMOTE_P2P_GO_START_SUCCESS":
                return TRACE_STATE_CLIENT_REMOTE_GO_START_SUCCESS;
            case "MSG_DATA_REMOTE_SOFTAP_SERVER_START_FAILURE":
                return TRACE_STATE_CLIENT_REMOTE_SOFTAP_START_FAILURE;
            case "MSG_DATA_REMOTE_P2P_GO_START_FAILURE":
                return TRACE_STATE_CLIENT_REMOTE_P2P_START_FAILURE;
            case "MSG_DATA_SOFTAP_REMOTE_CONNECTION_FAILURE":
                return TRACE_STATE_CLIENT_REMOTE_SOFTAP_CONNECT_FAILURE;
            case "MSG_DATA_P2P_REMOTE_CONNECTION_FAILURE":
                return TRACE_STATE_CLIENT_REMOTE_P2P_CONNECT_FAILURE;
            case "MSG_DATA_SOFTAP_CONNECTION_SUCCESS":
                return TRACE_STATE_CLIENT_SOFTAP_CONNECT_SUCCESS;
            case "MSG_DATA_P2P_CONNECTION_SUCCESS":
                return TRACE_STATE_CLIENT_P2P_CONNECT_SUCCESS;
            case "MSG_CON_CONNECT_GOVERNOR_CHANGED":
                return TRACE_STATE_CLIENT_CONNECT_GOVERNOR_CHANGED;
            case "MSG_CON_REQUEST_CONNECTION":
                return TRACE_STATE_CLIENT_REQUEST_CONNECTION;
            case "MSG_CON_REMOTE_ACCEPT_CONNECTION":
                return TRACE_STATE_CLIENT_REMOTE_ACCEPT_CONNECTION;
            case "MSG_CON_REMOTE_REJECT_CONNECTION":
                return TRACE_STATE_CLIENT_REMOTE_REJECT_CONNECTION;
        }
        return TRACE_STATE_CLIENT_UNKNOWN_MSG;
    }

    /**
     * Derives the transport-specific connected state from the governor's current mode, compared
     * against AppDiscTypeEnum ids one by one. A null governor gives TRACE_STATE_UNKNOWN (99999),
     * not TRACE_STATE_CLIENT_CONNECTED_UNKNOWN. Only client constants are returned, whichever side
     * calls it.
     */
    public static TraceStateEnum getConnectionStateFromGovernor(IGovernor governor) {
        if (governor == null) {
            return TRACE_STATE_UNKNOWN;
        }
        // getMode() is called once and kept, so every branch compares the same value even if the
        // governor's mode changes during the call.
        int mode = governor.getMode();
        // Mode NONE is a known id, so it maps to CONNECTED_UNKNOWN (8), which differs from the
        // new-type fallback below.
        if (mode == AppDiscTypeEnum.NONE.getId()) {
            return TRACE_STATE_CLIENT_CONNECTED_UNKNOWN;
        }
        else if(mode == AppDiscTypeEnum.BT.getId()){
            return TRACE_STATE_CLIENT_CONNECTED_BT;
        }
        else if(mode ==AppDiscTypeEnum.BLE.getId()){
            return TRACE_STATE_CLIENT_CONNECTED_BLE;
        }
        else if(mode == AppDiscTypeEnum.BT_CLASSIC.getId()){
            return TRACE_STATE_CLIENT_CONNECTED_BT_CLASSIC;
        }
        else if(mode == AppDiscTypeEnum.IP_BONJOUR.getId()){
            return TRACE_STATE_CLIENT_CONNECTED_BONJOUR;
        }
        else if(mode == AppDiscTypeEnum.IP_P2P.getId()){
            return TRACE_STATE_CLIENT_CONNECTED_P2P;
        }
        else if(mode == AppDiscTypeEnum.IP_SOFTAP.getId()){
            return TRACE_STATE_CLIENT_CONNECTED_SOFTAP;
        }
        else if(mode == AppDiscTypeEnum.NFC.getId()){
            return TRACE_STATE_CLIENT_CONNECTED_NFC;
        }
        else {
            return TRACE_STATE_CLIENT_CONNECTED_NEW;
        }
    }

    /**
     * Server version of the result-code mapping: GENERAL_SUCCESS gives 10034, REJECTED gives 10013
     * (server receive remote reject), and every other code gives 10035 (server connection failed).
     */
    public static TraceStateEnum getServerConnectionStateFromResultCode(int code) {
        if (code == ResultCode.GENERAL_SUCCESS.getCode()) {
            return TRACE_STATE_SERVER_CONNECTION_SUCCESS;
        } else if ((code == ResultCode.REJECTED.getCode())) {
            return TRACE_STATE_SERVER_REMOTE_REJECT_CONNECTION;
        }
        return TRACE_STATE_SERVER_CONNECTION_FAILED;
    }

    // message code 6 is a local disconnect, 7 a remote disconnect
    public static TraceStateEnum getServerConnectionStateFromMsg(int code) {
        // Same 6 and 7 rule as the client overload, but the fallback is
        // TRACE_STATE_SERVER_UNKNOWN_MSG (10033).
        if (code == 6) {
            return TRACE_STATE_SERVER_LOCAL_DISCONNECT;
        } else if ((code == 7)) {
            return TRACE_STATE_SERVER_REMOTE_DISCONNECT;
        }
        return TRACE_STATE_SERVER_UNKNOWN_MSG;
    }

    /**
     * Maps the names of messages the server sends to the peer onto the SEND constants, nine names
     * in all. Only the remote accept, reject and disconnect names and the remote SoftAP and P2P
     * group owner start and connection results are covered; for example, "MSG_APP_DATA_RECEIVED"
     * is not listed here and returns 10033. A null msg throws NullPointerException.
     */
    public static TraceStateEnum getServerSendConnectionStateFromMsg(String msg) {
        switch (msg) {
            case "MSG_CON_REMOTE_ACCEPT_CONNECTION":
                return TRACE_STATE_SERVER_SEND_REMOTE_ACCEPT_CONNECTION;
            case "MSG_CON_REMOTE_REJECT_CONNECTION":
                return TRACE_STATE_SERVER_SEND_REMOTE_REJECT_CONNECTION;
            case "MSG_CON_REMOTE_DISCONNECT":
                return TRACE_STATE_SERVER_SEND_REMOTE_DISCONNECT;
            case "MSG_DATA_REMOTE_SOFTAP_SERVER_START_SUCCESS":
                return TRACE_STATE_SERVER_SEND_REMOTE_SOFTAP_START_SUCCESS;
            case "MSG_DATA_REMOTE_P2P_GO_START_SUCCESS":
                return TRACE_STATE_SERVER_SEND_REMOTE_P2P_START_SUCCESS;
            case "MSG_DATA_REMOTE_SOFTAP_SERVER_START_FAILURE":
                return TRACE_STATE_SERVER_SEND_REMOTE_SOFTAP_START_FAILURE;
            case "MSG_DATA_REMOTE_P2P_GO_START_FAILURE":
                // The P2P group owner start failure name maps to the constant spelled with GO
                // (10027), while the matching start-success name maps to 10023, which has no GO in
                // its name.
                return TRACE_STATE_SERVER_SEND_REMOTE_P2P_GO_START_FAILURE;
            case "MSG_DATA_SOFTAP_REMOTE_CONNECTION_FAILURE":
                return TRACE_STATE_SERVER_SEND_REMOTE_SOFTAP_CONNECTION_FAILURE;
            case "MSG_DATA_P2P_REMOTE_CONNECTION_FAILURE":
                return TRACE_STATE_SERVER_SEND_REMOTE_P2P_CONNECTION_FAILURE;
        }
        return TRACE_STATE_SERVER_UNKNOWN_MSG;
    }

    /**
     * Server counterpart of the client message mapping, with thirteen names; it lacks only the
     * client's two connection-success names, so those return 10033 here. Each shared name maps to
     * the non-SEND server constant, for example "MSG_CON_REMOTE_ACCEPT_CONNECTION" gives 10011,
     * not 10012. An unlisted name returns 10033, and null throws NullPointerException.
     */
    public static TraceStateEnum getServerConnectionStateFromMsg(String msg) {
        switch (msg) {
            case "MSG_CON_LOCAL_DISCONNECT":
                return TRACE_STATE_SERVER_LOCAL_DISCONNECT;
            case "MSG_CON_REMOTE_DISCONNECT":
                return TRACE_STATE_SERVER_REMOTE_DISCONNECT;
            case "MSG_APP_DATA_RECEIVED":
                return TRACE_STATE_SERVER_APP_DATA_RECEIVED;
            case "MSG_DATA_REMOTE_SOFTAP_SERVER_START_SUCCESS":
                return TRACE_STATE_SERVER_REMOTE_SOFTAP_START_SUCCESS;
            case "MSG_DATA_REMOTE_P2P_GO_START_SUCCESS":
                return TRACE_STATE_SERVER_REMOTE_P2P_START_SUCCESS;
            case "MSG_DATA_REMOTE_SOFTAP_SERVER_START_FAILURE":
                return TRACE_STATE_SERVER_REMOTE_SOFTAP_START_FAILURE;
            case "MSG_DATA_REMOTE_P2P_GO_START_FAILURE":
                return TRACE_STATE_SERVER_REMOTE_P2P_GO_START_FAILURE;
            case "MSG_DATA_SOFTAP_REMOTE_CONNECTION_FAILURE":
                return TRACE_STATE_SERVER_REMOTE_SOFTAP_CONNECTION_FAILURE;
            case "MSG_DATA_P2P_REMOTE_CONNECTION_FAILURE":
                return TRACE_STATE_SERVER_REMOTE_P2P_CONNECTION_FAILURE;
            case "MSG_CON_CONNECT_GOVERNOR_CHANGED":
                return TRACE_STATE_SERVER_CONNECT_GOVERNOR_CHANGED;
            // The request name maps to TRACE_STATE_SERVER_REQUEST_CONNETION (10010), spelled as
            // declared; renaming it means changing this mapping and fromInt as well.
            case "MSG_CON_REQUEST_CONNECTION":
                return TRACE_STATE_SERVER_REQUEST_CONNETION;
            case "MSG_CON_REMOTE_ACCEPT_CONNECTION":
                return TRACE_STATE_SERVER_REMOTE_ACCEPT_CONNECTION;
            case "MSG_CON_REMOTE_REJECT_CONNECTION":
                return TRACE_STATE_SERVER_REMOTE_REJECT_CONNECTION;
        }
        // Fallback for unlisted names; a caller that needs to know whether a name was recognized
        // can compare the result against TRACE_STATE_SERVER_UNKNOWN_MSG.
        return TRACE_STATE_SERVER_UNKNOWN_MSG;
    }
}
