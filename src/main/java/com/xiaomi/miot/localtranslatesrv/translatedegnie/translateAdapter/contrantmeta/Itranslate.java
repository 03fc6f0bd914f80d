package com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.contrantmeta;

import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valueadaptor.InputTranslateSource;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valueadaptor.OutputTranslateTarget;

/**
 * A value translator: writes the translated value of src into tgt by the rule in config.
 */
public interface Itranslate {
    void Tranlate(InputTranslateSource src, OutputTranslateTarget tgt, TranslateMeta config);
}
