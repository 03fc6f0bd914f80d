/*
 * Holds one notification as plain mutable data: three strings (title, payload, message) and two
 * longs (expiry and time). Each field can be read or written either directly, since all are
 * public, or through its getter and setter pair.
 */
package com.xiaomi.infra.galaxy.fds.result;

public class NotificationResult {

    public String title;
    /**
     * Both long fields default to 0 until set, so a stored 0 looks the same as a field that was
     * never set.
     */
    public long expireTime;
    public String payload;
    public String message;
    public long time;

    public String getTitle() {
        return title;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getPayload() {
        return payload;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Nested type only; no field or method of this class refers to it.
     */
    public enum NotificationMethod {
        PUT,
        POST,
        DELETE
    }
}
