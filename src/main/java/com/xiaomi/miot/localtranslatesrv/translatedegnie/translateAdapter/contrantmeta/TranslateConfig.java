package com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.contrantmeta;

/**
 * One mapping rule: the target key of a source key, the value translator that converts the value
 * (a class of the valuetranslator package: DoNothing, ValueMap, RangeMap), its expression (for
 * ValueMap a JSON object from source value to target value) and a metadata JSON text.
 */
public class TranslateConfig {
    private String targetKey;
    private String targetValueTranslator;
    private String targetValueTranslateExpression;
    private String metaData;

    public TranslateConfig(String targetKey, String targetValueTranslator, String targetValueTranslateExpression,
            String metaData) {
        this.targetKey = targetKey;
        this.targetValueTranslator = targetValueTranslator;
        this.targetValueTranslateExpression = targetValueTranslateExpression;
        this.metaData = metaData;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public String getTargetValueTranslator() {
        return targetValueTranslator;
    }

    public String getTargetValueTranslateExpression() {
        return targetValueTranslateExpression;
    }

    public String getMetaData() {
        return metaData;
    }
}
