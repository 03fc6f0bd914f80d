package com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.contrantmeta;

/**
 * Parsed metadata of a mapping rule.
 */
public class MetaData {
    private String addtionalGetMethod;

    public String getAddtionalGetMethod() {
        return addtionalGetMethod;
    }

    public void setAddtionalGetMethod(String addtionalGetMethod) {
        this.addtionalGetMethod = addtionalGetMethod;
    }
}
