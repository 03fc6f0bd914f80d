package com.xiaomi.accountsdk.request;

/** The service token was not accepted; the caller may refresh it and retry. */
public class AuthenticationFailureException extends Exception {
    public AuthenticationFailureException(String message) {
        super(message);
    }

    public AuthenticationFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
