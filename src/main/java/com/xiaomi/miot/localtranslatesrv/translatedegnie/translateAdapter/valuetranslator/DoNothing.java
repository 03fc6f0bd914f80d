/*
 * Supplies a value processor whose translation step has an empty body, so choosing it copies
 * nothing from the source and never writes to the output target.
 */
package com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valuetranslator;

import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.contrantmeta.TranslateMeta;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valueadaptor.InputTranslateSource;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valueadaptor.OutputTranslateTarget;

public class DoNothing extends ValueProcessor {
    @Override
    public void Tranlate(InputTranslateSource src, OutputTranslateTarget tgt, TranslateMeta config) {
    }
}
