package com.xiaomi.idm.constant;

import com.xiaomi.idm.exception.IDMException;
import com.xiaomi.idm.exception.OobException;

/** Result codes of the IDM calls, one enum a call family: 0 and above succeed, below 0 fail. */
public interface ResponseCode {
  int getCode();

  String getMsg();

  default IDMException createException() {
    return IDMException.create(this);
  }

  static <T extends Enum<T> & ResponseCode> T find(Class<T> type, int code, T fallback) {
    for (T value : type.getEnumConstants()) {
      if (value.getCode() == code) {
        return value;
      }
    }
    return fallback;
  }

  enum AdvertisingCode implements ResponseCode {
    START_ADVERTISING_SUCCESS(1, "start advertising success"),
    STOP_ADVERTISING_SUCCESS(2, "stop advertising success"),
    UPDATE_ADVERTISING_SUCCESS(3, "update advertising success"),
    UNKNOWN(-1, "unknown advertising error"),
    ALREADY_ADVERTISING(-15, "already advertising"),
    NOT_IN_ADVERTISING(-16, "not in advertising"),
    ERROR_CODE_START_DISC_NOT_SUPPORTED(-40, "disc type not supported"),
    ERROR_CODE_COMMTYPE_NOT_SUPPORTED(-42, "comm type not supported"),
    ADVERTISING_PERMISSION_DENIED(-101, "advertising permission denied"),
    ADV_ERR_SERVICE_ID_EMPTY(-102, "service id empty"),
    ADV_ERR_SERVICE_NOT_AVAILABLE(-103, "service not available"),
    ADV_ERR_NOT_SUPPORT_OFFLINE_ACCOUNT(-104, "offline account not supported"),
    ADV_ERR_NOT_SUPPORT_UPDATE_SERVICE(-105, "update service not supported"),
    ADV_ERR_PERSISTENT_SERVICE_ALREADY_BOUND(-106, "persistent service already bound"),
    ADV_ERR_PERSISTENT_SERVICE_CLIENT_ID(-107, "persistent service client id illegal"),
    UPDATE_SERVICE_OPERATION_DENIED(-108, "update service operation denied"),
    UPDATE_SERVICE_PARAM_ILLEGAL(-109, "update service param illegal"),
    UPDATE_SERVICE_UNNECESSARY(-110, "update service unnecessary");

    private final int code;
    private final String msg;

    AdvertisingCode(int code, String msg) {
      this.code = code;
      this.msg = msg;
    }

    public int getCode() {
      return code;
    }

    public String getMsg() {
      return msg;
    }

    public static AdvertisingCode fromCode(int code) {
      return ResponseCode.find(AdvertisingCode.class, code, UNKNOWN);
    }
  }

  enum DiscoveryCode implements ResponseCode {
    UNKNOWN(-1, "unknown discovery error"),
    DISC_ERR_DISC_TYPE_NOT_SUPPORTED(-40, "disc type not supported"),
    DISCOVERY_PERMISSION_DENIED(-201, "discovery permission denied"),
    DISCOVERY_PERMISSION_BLOCKED(-202, "discovery permission blocked");

    private final int code;
    private final String msg;

    DiscoveryCode(int code, String msg) {
      this.code = code;
      this.msg = msg;
    }

    public int getCode() {
      return code;
    }

    public String getMsg() {
      return msg;
    }

    public static DiscoveryCode fromCode(int code) {
      return ResponseCode.find(DiscoveryCode.class, code, UNKNOWN);
    }
  }

  enum ConnectCode implements ResponseCode {
    CONN_STAT_CONNECTED(0, "connected"),
    CONN_STAT_DISCONNECT(1, "disconnected"),
    CONN_STAT_TO_BE_CONFIRM(2, "to be confirmed"),
    CONN_STAT_INVITED(3, "invited"),
    CONN_STAT_SERVICE_RPC_CHANNEL_UP(4, "service rpc channel up"),
    UNKNOWN(-1, "unknown connect error"),
    CONN_STAT_LOCAL_REJECTED(-3, "rejected locally"),
    ERROR_CODE_COMMTYPE_NOT_SUPPORTED(-42, "comm type not supported"),
    CONN_STAT_ERR_ILLEGAL_PARAMETER(-301, "illegal parameter"),
    CONN_STAT_ERR_SERVICE_NOT_FOUND(-302, "service not found"),
    CONN_STAT_ERR_PERMISSION_DENIED(-303, "connect permission denied"),
    CONN_STAT_ERR_SERVICE_RPC_CHANNEL_DOWN(-304, "service rpc channel down");

    private final int code;
    private final String msg;

    ConnectCode(int code, String msg) {
      this.code = code;
      this.msg = msg;
    }

    public int getCode() {
      return code;
    }

    public String getMsg() {
      return msg;
    }

    /** Null for a status that is not one of these codes, so that its caller refuses it. */
    public static ConnectCode fromCode(int code) {
      return ResponseCode.find(ConnectCode.class, code, null);
    }
  }

  enum RequestCode implements ResponseCode {
    READY_FOR_LOCAL_REQUEST(1, "ready for local request"),
    REQUEST_SUCCEED(0, "request succeed"),
    UNKNOWN(-1, "unknown request error"),
    ERR_REQUEST_NULL(-401, "request null"),
    ERR_REQUEST_PARSE(-402, "request parse failed"),
    ERR_RESPONSE_NULL(-403, "response null"),
    ERR_SERVICE_NOT_FOUND(-404, "service not found");

    private final int code;
    private final String msg;

    RequestCode(int code, String msg) {
      this.code = code;
      this.msg = msg;
    }

    public int getCode() {
      return code;
    }

    public String getMsg() {
      return msg;
    }

    public static RequestCode fromCode(int code) {
      return ResponseCode.find(RequestCode.class, code, UNKNOWN);
    }

    public static String getResponseMsg(int code) {
      return fromCode(code).getMsg();
    }
  }

  enum EventCode implements ResponseCode {
    EVENT_SUCCESS(0, "event success"),
    UNKNOWN(-1, "unknown event error"),
    EVENT_ERR_CLASSTYPE_INVALID(-501, "event class type invalid"),
    EVENT_ERR_REQUEST_SENDING_FAILED(-502, "event request sending failed"),
    EVENT_ERR_SERVER_NOT_REGISTERED(-503, "server not registered"),
    EVENT_ERR_EVENT_CALLBACK_NOT_SET_YET(-504, "event callback not set yet"),
    EVENT_ERR_LOCAL_MC_VERSION_TOO_LOW(-505, "local MiConnect version too low");

    private final int code;
    private final String msg;

    EventCode(int code, String msg) {
      this.code = code;
      this.msg = msg;
    }

    public int getCode() {
      return code;
    }

    public String getMsg() {
      return msg;
    }

    public static EventCode fromCode(int code) {
      return ResponseCode.find(EventCode.class, code, UNKNOWN);
    }
  }

  enum SubsEventCode implements ResponseCode {
    SUBS_EVENT_SUBSCRIBE_SUCCESS(0, "subscribe success"),
    UNKNOWN(-1, "unknown subscribe error"),
    SUBS_EVENT_ERR_EVENT_NOT_FOUND(-601, "event not found");

    private final int code;
    private final String msg;

    SubsEventCode(int code, String msg) {
      this.code = code;
      this.msg = msg;
    }

    public int getCode() {
      return code;
    }

    public String getMsg() {
      return msg;
    }

    public static SubsEventCode fromCode(int code) {
      return ResponseCode.find(SubsEventCode.class, code, UNKNOWN);
    }
  }

  enum MiConnectCode implements ResponseCode {
    MI_CONNECT_DISCONNECTED(1, "MiConnect disconnected"),
    UNKNOWN(-1, "unknown MiConnect error"),
    MI_CONNECT_ERR_NOT_FOUND(-701, "MiConnect not found"),
    MI_CONNECT_ERR_VERSION_TOO_LOW(-702, "MiConnect version too low"),
    MI_CONNECT_ERR_ON_NULL_BINDING(-703, "MiConnect null binding"),
    MI_CONNECT_ERR_ON_BINDING_DIED(-704, "MiConnect binding died"),
    MI_CONNECT_ERR_REMOTE_EXCEPTION(-705, "MiConnect remote exception");

    private final int code;
    private final String msg;

    MiConnectCode(int code, String msg) {
      this.code = code;
      this.msg = msg;
    }

    public int getCode() {
      return code;
    }

    public String getMsg() {
      return msg;
    }

    public static MiConnectCode fromCode(int code) {
      return ResponseCode.find(MiConnectCode.class, code, UNKNOWN);
    }
  }

  enum SendBlockCode implements ResponseCode {
    SEND_BLOCK_SUCCESS(0, "send block success"),
    UNKNOWN(-1, "unknown send block error"),
    SEND_BLOCK_ERR_PARAM_ILLEGAL(-801, "send block param illegal"),
    SEND_BLOCK_ERR_MEM_EXCEED(-802, "send block memory exceeded");

    private final int code;
    private final String msg;

    SendBlockCode(int code, String msg) {
      this.code = code;
      this.msg = msg;
    }

    public int getCode() {
      return code;
    }

    public String getMsg() {
      return msg;
    }

    public static SendBlockCode fromCode(int code) {
      return ResponseCode.find(SendBlockCode.class, code, UNKNOWN);
    }
  }

  enum OobCode implements ResponseCode {
    OOB_SUCCESS(0, "oob success"),
    UNKNOWN(-1, "unknown oob error"),
    OOB_ERR_SDK_TIMEOUT(-901, "oob sdk timeout");

    private final int code;
    private final String msg;

    OobCode(int code, String msg) {
      this.code = code;
      this.msg = msg;
    }

    public int getCode() {
      return code;
    }

    public String getMsg() {
      return msg;
    }

    public OobException createException() {
      return new OobException(code, msg);
    }

    public static OobCode fromCode(int code) {
      return ResponseCode.find(OobCode.class, code, UNKNOWN);
    }
  }

  /** Sub change types of an account change, as IPCParam.ServiceOnServiceChanged hands them on. */
  enum AccountChangedCode implements ResponseCode {
    UNKNOWN(0, "unknown account change"),
    ACCOUNT_LOGIN(1, "account login"),
    ACCOUNT_LOGOUT(2, "account logout"),
    ACCOUNT_SWITCHED(3, "account switched");

    private final int code;
    private final String msg;

    AccountChangedCode(int code, String msg) {
      this.code = code;
      this.msg = msg;
    }

    public int getCode() {
      return code;
    }

    public String getMsg() {
      return msg;
    }

    public static AccountChangedCode fromCode(int code) {
      return ResponseCode.find(AccountChangedCode.class, code, UNKNOWN);
    }
  }
}
