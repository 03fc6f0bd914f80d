package com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valueadaptor;

/**
 * Result of one translation: the target key, the translated value and the RPC method the mapping
 * names, if any.
 */
public class OutputTranslateTarget {
    private String targetKey;
    private Object targetValue;
    private String additionalMethod;

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public Object getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(Object targetValue) {
        this.targetValue = targetValue;
    }

    public String getAdditionalMethod() {
        return additionalMethod;
    }

    public void setAdditionalMethod(String additionalMethod) {
        this.additionalMethod = additionalMethod;
    }
}
