package com.xiaomi.mi_connect_service.util;

/**
 * Exception thrown by IDM components.
 */
public class IDMException extends Exception {
    /**
     * Checked exception, so callers must catch or declare it.
     */
    public IDMException(){
        super();
    }

    public IDMException(String message){
        super(message);
    }
}
