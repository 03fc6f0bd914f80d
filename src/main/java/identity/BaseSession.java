/*
 * Base for identity sessions: each one fixes its session id and verify type once, in the
 * constructor, as public final fields.
 */
package identity;

import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;

import java.util.UUID;

public abstract class BaseSession {
    public final UUID sessionId;
    public final MiIdentityEnum.VerifyType verifyType;

    public BaseSession(UUID sessionId, MiIdentityEnum.VerifyType verifyType) {
        this.sessionId = sessionId;
        this.verifyType = verifyType;
    }
}
