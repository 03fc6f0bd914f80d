/*
 * Looks up the mapping rules for an InputTranslateSource and runs the translation through a shared
 * TranslateEngineExecutor. Translate first builds a TranslateMeta, which pairs the executor's
 * TranslateConfig with a MetaData whose additional get method is read from the config's JSON
 * metadata. It then lets the executor fill a new OutputTranslateTarget. Lookup and translation
 * failures are printed and become a null meta or a partly filled target instead of being thrown.
 */
package com.xiaomi.miot.localtranslatesrv.translatedegnie.translateprocessor;

import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.contrantmeta.MetaData;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.contrantmeta.TranslateConfig;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.contrantmeta.TranslateMeta;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valueadaptor.InputTranslateSource;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valueadaptor.OutputTranslateTarget;

import org.json.JSONObject;

public class TranslateEngineHandler {

    /**
     * Static, so all handlers share one executor.
     */
    private static TranslateEngineExecutor translateEngineExecutor = new TranslateEngineExecutor();

    /**
     * Parses the config's metadata string as a JSON object and keeps its "additionalGetMethod".
     * With no metadata the method is null, but metadata lacking that key makes get throw, and
     * getTranslateMappingTranslateMeta turns that into a null meta.
     */
    private MetaData getTranslateMappingMetaData(TranslateConfig TranslateConfig) {
        try {
            MetaData metaData = new MetaData();
            Object getMethodObj = null;
            if (TranslateConfig.getMetaData() != null) {
                JSONObject jsonObject = new JSONObject(TranslateConfig.getMetaData());
                getMethodObj = jsonObject.get("additionalGetMethod");
            }
            metaData.setAddtionalGetMethod(getMethodObj == null ? null : getMethodObj.toString());
            return metaData;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Get the mapping rules from the executor
    private TranslateConfig getTranslateMappingRules(InputTranslateSource inputTranslateSource) throws Exception {
        return translateEngineExecutor.getTranslateMappingRules(inputTranslateSource);
    }

    /**
     * A null meta, from missing rules or a failed lookup, is still handed to the executor; any
     * executor exception is printed, and the output is returned as the executor left it.
     */
    public OutputTranslateTarget Translate(String method, InputTranslateSource inputTranslateSource) {
        OutputTranslateTarget outputTranslateTarget = new OutputTranslateTarget();
        TranslateMeta translateMeta = null;
        translateMeta = getTranslateMappingTranslateMeta(inputTranslateSource);
        try {
            translateEngineExecutor.Translate(inputTranslateSource, outputTranslateTarget, translateMeta);
        } catch (Exception e) {
            System.out.println("TranslateEngineExecutor failed ！");
        }
        return outputTranslateTarget;
    }

    /**
     * Returns null on failure, and callers put that null into srcId unchanged.
     */
    public String getSpecTypeByModel(String model) {
        try {
            String json = translateEngineExecutor.getSpecTypeByModel(model);
            return json;
        } catch (Exception e) {
            System.out.println("getSpecType failed ! ");
        }
        return null;
    }

    /**
     * Returns null when the executor has no config for the source or when loading or parsing it
     * throws; otherwise both the config and its metadata are set.
     */
    public TranslateMeta getTranslateMappingTranslateMeta(InputTranslateSource inputTranslateSource) {
        TranslateMeta translateMeta = new TranslateMeta();
        TranslateConfig translateConfig = null;
        MetaData metaData = null;
        try {
            // Get the mapping rules from the executor
            translateConfig = getTranslateMappingRules(inputTranslateSource);
            if (translateConfig == null) {
                return null;
            }
            metaData = getTranslateMappingMetaData(translateConfig);
        } catch (Exception e) {
            System.out.println("Constructor the TranslateConfig failed ! ");
            return null;
        }
        translateMeta.setMetaData(metaData);
        translateMeta.setConfig(translateConfig);
        return translateMeta;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Lets the Throwable caught in getTranslateMappingMetaData leave as an unchecked throw.
        throw (T) thrown;
    }
}
