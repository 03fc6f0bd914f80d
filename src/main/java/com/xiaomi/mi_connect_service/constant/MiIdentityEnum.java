package com.xiaomi.mi_connect_service.constant;

/** The enums of device identity: how a peer is verified, its stored status, sessions. */
public final class MiIdentityEnum {

    private MiIdentityEnum() {}

    /** How a peer is verified; the code is the service security type (2 = offline account). */
    public enum VerifyType {
        NO_VERIFY(0, "no verify"),
        VERIFY_ACCOUNT(1, "verify account"),
        VERIFY_ACCOUNT_OFFLINE(2, "verify account offline"),
        VERIFY_KEYPAIR(3, "verify keypair");

        public final int code;
        public final String description;

        VerifyType(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public int getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        /** The type with this code, NO_VERIFY for an unknown one. */
        public static VerifyType getVerifyTypeByCode(int code) {
            for (VerifyType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return NO_VERIFY;
        }

        public static VerifyType transToVerifyType(int securityType) {
            return getVerifyTypeByCode(securityType);
        }

        public static int transToSecurityType(VerifyType type) {
            return type.code;
        }
    }

    /** A peer's verification status, stored by code; MiIdentityManager.verifyDevice switches on the order. */
    public enum VerifyStatus {
        NOT_VERIFIED(0, "not verified"),
        VERIFIED_UNKNOWN(3, "verified unknown"),
        VERIFIED_SUCCEED(1, "verified succeed"),
        VERIFIED_FAILED(2, "verified failed");

        public final int code;
        public final String description;

        VerifyStatus(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public int getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        /** The status with this code, VERIFIED_UNKNOWN for an unknown one. */
        public static VerifyStatus valueOf(int code) {
            for (VerifyStatus status : values()) {
                if (status.code == code) {
                    return status;
                }
            }
            return VERIFIED_UNKNOWN;
        }
    }

    /** Whether a verification waits for its result. */
    public enum VerifyStrategy {
        NO_WAIT,
        BLOCKING;

        public String getDescription() {
            return name();
        }
    }

    public enum SessionType {
        HANDSHAKE,
        DISCOVER;

        public int getCode() {
            return ordinal();
        }
    }

    /** The auth status a handshake message reports on failure. */
    public enum HandShakeAuthStatus {
        ON_CLIENT_HELLO_ERROR(1),
        ON_AUTH_ERROR(2);

        public final int code;

        HandShakeAuthStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
