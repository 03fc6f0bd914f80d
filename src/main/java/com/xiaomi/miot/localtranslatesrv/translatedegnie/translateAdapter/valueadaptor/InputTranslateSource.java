package com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valueadaptor;

/**
 * One value to translate. Type 0 is the spec side and type 1 the profile side; srcId is the spec
 * type (spec side) or the model (profile side), srcKey e.g. "prop.2.1" or "prop.power".
 */
public class InputTranslateSource {
    private String srcId;
    private int srcType;
    private String srcKey;
    private Object srcValue;
    private int targetType;
    private String targetKey;

    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public String getSrcKey() {
        return srcKey;
    }

    public void setSrcKey(String srcKey) {
        this.srcKey = srcKey;
    }

    public Object getSrcValue() {
        return srcValue;
    }

    public void setSrcValue(Object srcValue) {
        this.srcValue = srcValue;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
