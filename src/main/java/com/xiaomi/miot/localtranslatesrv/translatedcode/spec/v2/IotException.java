package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import java.text.MessageFormat;

/**
 * Translation failure carrying a status code. The constants are shared templates; detail() gives a
 * new exception with the same code and a message.
 */
public class IotException extends Exception {
    public static final IotException PROPERTY_READ_ERROR = new IotException(-4001, "property read error");
    public static final IotException PROPERTY_WRITE_ERROR = new IotException(-4002, "property write error");
    public static final IotException DEVICE_NOT_FOUND = new IotException(-4003, "device not found");
    public static final IotException NOT_IMPLEMENTED = new IotException(-4004, "not implemented");
    public static final IotException PROPERTY_INVALID_VALUE = new IotException(-4005, "property invalid value");
    public static final IotException ACTION_EXECUTE_ERROR = new IotException(-4006, "action execute error");
    public static final IotException ACTION_ARGUMENTS_ERROR = new IotException(-4007, "action arguments error");
    public static final IotException IRDEVICE_NOT_SUPPORT_OPERATION = new IotException(-4008, "ir device does not support the operation");

    private final int code;

    public IotException(int code, String message) {
        this(code, message, null);
    }

    private IotException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Same code; the message is the tag and the pattern with its {0}, {1}... arguments filled in (a
     * pattern without arguments is taken as it is).
     */
    public IotException detail(String tag, String pattern, Object... args) {
        return detail(tag, null, pattern, args);
    }

    public IotException detail(String tag, Throwable cause, String pattern, Object... args) {
        return new IotException(code, tag + ": "
                + (args.length == 0 ? pattern : MessageFormat.format(pattern, args)), cause);
    }
}
