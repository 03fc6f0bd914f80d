package com.xiaomi.miot.localtranslatesrv.translatedegnie.translateprocessor;

import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.contrantmeta.Itranslate;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.contrantmeta.TranslateConfig;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.contrantmeta.TranslateMeta;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valueadaptor.InputTranslateSource;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valueadaptor.OutputTranslateTarget;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valuetranslator.ValueProcessor;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translaterulesload.DataBaseExecutor;

/**
 * Reads the mapping rules from the rules database and applies them. A rule is stored under its
 * source id and source key: "srcId/srcKey".
 */
public class TranslateEngineExecutor {

    private final DataBaseExecutor dataBaseExecutor = new DataBaseExecutor();

    public String getSpecTypeByModel(String model) throws Exception {
        return dataBaseExecutor.getSpecTypeByModel(model);
    }

    public TranslateConfig getTranslateMappingRules(InputTranslateSource src) throws Exception {
        return dataBaseExecutor.queryTranslateConfig(src.getSrcId() + "/" + src.getSrcKey());
    }

    /**
     * The target takes the rule's key and method and the source value; the rule's value
     * translator (a class of the valuetranslator package) then converts that value.
     */
    public void Translate(InputTranslateSource src, OutputTranslateTarget tgt, TranslateMeta meta) throws Exception {
        TranslateConfig config = meta.getConfig();
        tgt.setTargetKey(config.getTargetKey());
        tgt.setTargetValue(src.getSrcValue());
        tgt.setAdditionalMethod(meta.getMetaData() == null ? null : meta.getMetaData().getAddtionalGetMethod());
        Itranslate translator = (Itranslate) Class.forName(ValueProcessor.class.getPackage().getName() + "."
                + config.getTargetValueTranslator()).newInstance();
        translator.Tranlate(src, tgt, meta);
    }
}
