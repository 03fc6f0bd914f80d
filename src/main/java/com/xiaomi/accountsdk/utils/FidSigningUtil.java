/*
 * Holds one process-wide FID signer that callers read and replace through static methods. The
 * holder starts with a default signer that reports no support, returns messages unchanged and
 * throws when asked for an FID. setSigner rejects null before storing, and the volatile field lets
 * a replacement made on one thread be seen by readers on others.
 */
package com.xiaomi.accountsdk.utils;

/**
 * 执行FID加签
 *
 */
public class FidSigningUtil {

    /**
     * 获取FID加签器
     * 由于加签器可能被重新设置，调用者不应保留FidSigner引用，而应每次调用该方法
     * @return 当前加签器，该方法不会返回null
     */
    public static FidSigner getSigner() {
        // Reads the volatile holder field on each call, so a signer swapped in later is picked up
        // by the next call rather than by a cached reference.
        return FidSignerHolder.getSigner();
    }

    /**
     * 设置FID加签器，signer不能为null
     */
    public static void setSigner(FidSigner signer) {
        // Null is refused here so the holder keeps a signer whose methods can be called.
        if (null == signer) {
            throw new IllegalArgumentException("signer == null");
        }
        FidSignerHolder.setSigner(signer);
    }

    /**
     * Default signer put in place by the holder: isSupported returns false so callers can check
     * before signing, and getFid always throws.
     */
    public static final class NullFidSigner implements FidSigner {

        @Override public String getFid() throws FidSignException {
            throw new FidSignException("单发应用场景无法调用");
        }

        @Override public byte[] sign(byte[] message) throws FidSignException {
            // The same array is returned, not a copy, so later changes to the result also change
            // the caller's message.
            return message;
        }

        @Override public boolean isSupported() {
            return false;
        }
    }

    /**
     * 持有当前加签器
     */
    public static class FidSignerHolder {
        //当前加签器默认使用空加签器
        public static volatile FidSigner signer = new NullFidSigner();

        public static FidSigner getSigner() {
            return signer;
        }

        public static FidSigner setSigner(FidSigner signer) {
            // Returns the value just assigned, that is the argument itself; unlike
            // FidSigningUtil.setSigner this does not check for null.
            return FidSignerHolder.signer = signer;
        }
    }

    public interface FidSupplier {

        /**
         * 获取FID
         */
        String getFid() throws FidSignException;
    }

    /**
     * 注入动态FID加签接口
     */
    public interface FidSigner {

        /**
         * 判定是否支持加签
         */
        boolean isSupported() throws FidSignException;

        /**
         * FID签名，可以返回原内容，也可以返回签名内容
         */
        byte[] sign(byte[] message) throws FidSignException;

        /**
         * 获取FID
         */
        String getFid() throws FidSignException;
    }

    /**
     * 封装FID加签异常
     */
    public static class FidSignException extends Exception {

        public FidSignException(Throwable cause) {
            super(cause);
        }

        public FidSignException(String message) {
            super(message);
        }
    }
}
