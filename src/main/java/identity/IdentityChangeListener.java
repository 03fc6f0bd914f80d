package identity;

import com.xiaomi.mi_connect_service.proto.onMiIdentityChangeProto;

/** Told of account and identity changes by MiIdentityManager (its callback). */
public interface IdentityChangeListener {
    void onAccountChange(String previousId, String currentId);

    void onIdentityChange(onMiIdentityChangeProto.onMiIdentityChangeResult result);
}
