package com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.contrantmeta;

/**
 * A mapping rule with its parsed metadata.
 */
public class TranslateMeta {
    private TranslateConfig config;
    private MetaData metaData;

    public TranslateConfig getConfig() {
        return config;
    }

    public void setConfig(TranslateConfig config) {
        this.config = config;
    }

    public MetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(MetaData metaData) {
        this.metaData = metaData;
    }
}
