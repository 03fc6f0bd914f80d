/*
 * Declares a value processor whose Tranlate override has an empty body, so running it neither
 * reads the source value nor writes anything to the output target.
 */
package com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valuetranslator;

import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.contrantmeta.TranslateMeta;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valueadaptor.InputTranslateSource;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valueadaptor.OutputTranslateTarget;

public class RangeMap extends ValueProcessor {
  @Override
  public void Tranlate(InputTranslateSource src, OutputTranslateTarget tgt, TranslateMeta config) { }
}
