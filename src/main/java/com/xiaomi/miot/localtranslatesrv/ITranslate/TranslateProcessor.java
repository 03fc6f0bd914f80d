/*
 * Defines the translation contract shared by the dispatcher and its backends: encode methods turn
 * spec input into profile output for reads or for SET/ACTION RPCs, and the event and prop pairs
 * convert in each direction. Two status codes mark results that need no translation and results
 * that must go to the cloud.
 */
package com.xiaomi.miot.localtranslatesrv.ITranslate;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.ProfileProperty;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public interface TranslateProcessor {
    public enum RPC_TYPE {
        SET,
        ACTION
    }

    // <功能描述：不需要转译>
    public final static int TRANSLATE_RETURN_NOTNEEDTRANS   = 2;
    // <功能描述：被加入不支持列表（走云端）>
    public final static int TRANSLATE_RETURN_CLOUD_CODE     = 365;

    // 调用接口方法编解码数据
    public abstract ProfileProperty encodeGetProp(String traceID, SpecProperty inProp);
    public abstract ProfileProperty encodeRpcJson(String traceID, SpecProperty inProp, TranslateProcessor.RPC_TYPE rpcType);

    public abstract SpecProperty eventProfileToSpec(String traceID, ProfileProperty inProp);
    public abstract ProfileProperty eventSpecToProfile(String traceID, SpecProperty inProp);

    public abstract SpecProperty propProfileToSpec(String traceID, ProfileProperty inProp);
    public abstract ProfileProperty propSpecToProfile(String traceID, SpecProperty inProp);

}
