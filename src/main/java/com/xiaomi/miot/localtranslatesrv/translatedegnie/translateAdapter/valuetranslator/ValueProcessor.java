/*
 * Base implementation of Itranslate whose Tranlate has an empty body; DoNothing, RangeMap and
 * ValueMap extend it, and any subclass that does not override Tranlate leaves the output target
 * unchanged.
 */
package com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valuetranslator;

import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.contrantmeta.Itranslate;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.contrantmeta.TranslateMeta;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valueadaptor.InputTranslateSource;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valueadaptor.OutputTranslateTarget;

public class ValueProcessor implements Itranslate {
  @Override
  public void Tranlate(InputTranslateSource src, OutputTranslateTarget tgt, TranslateMeta config) { }
}
