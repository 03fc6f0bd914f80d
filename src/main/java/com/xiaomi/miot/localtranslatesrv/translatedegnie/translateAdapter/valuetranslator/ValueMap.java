/*
 * Translates a source value by table lookup. The configured target expression is parsed as a JSON
 * object into a key-to-value map, the source value's string form is looked up in it, and the
 * result is written to the output target. A parse failure prints a message and returns before the
 * target is touched.
 */
package com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valuetranslator;

import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.contrantmeta.TranslateMeta;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valueadaptor.InputTranslateSource;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valueadaptor.OutputTranslateTarget;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ValueMap extends ValueProcessor {
  @Override
  public void Tranlate(InputTranslateSource src, OutputTranslateTarget tgt, TranslateMeta config) {
    Object key = src.getSrcValue();
    String expression = config.getConfig().getTargetValueTranslateExpression();
    // parse expression
    Map<String, Object> m;
    try {
      JSONObject json = new JSONObject(expression);
      m = new HashMap<>();
      for (Iterator<String> it = json.keys(); it.hasNext(); ) {
        String k = it.next();
        m.put(k, json.get(k));
      }
    }catch (Exception e){
      System.out.println("Json paser error: translatedcode expression ! ");
      return;
    }
    Object tgtVal;
    try {
       // A non-String source value is looked up by its string form; an absent key yields null,
       // which is still set.
       tgtVal = m.get(key == null ? null : String.valueOf(key));
    }catch (Exception e){
      System.out.println("targetValue is not found in map ! ");
      return;
    }
    // Example: with the expression {"1":"on","0":"off"} and an Integer source of 1, the lookup key
    // is "1", so "on" is set here.
    tgt.setTargetValue(tgtVal);

  }
}
