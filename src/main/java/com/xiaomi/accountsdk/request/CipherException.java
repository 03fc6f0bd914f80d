package com.xiaomi.accountsdk.request;

/** The request or response could not be encrypted or decrypted. */
public class CipherException extends Exception {
    public CipherException(String message) {
        super(message);
    }

    public CipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
