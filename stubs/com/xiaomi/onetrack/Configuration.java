/* Stand-in for the OneTrack analytics SDK's client configuration (outside code, not served). */
package com.xiaomi.onetrack;

public class Configuration {
    String appId;
    String channel;
    OneTrack.Mode mode;
    boolean exceptionCatcherEnable;
    boolean useCustomPrivacyPolicy;

    public static class Builder {
        private final Configuration c = new Configuration();

        public Builder setAppId(String appId) { c.appId = appId; return this; }

        public Builder setChannel(String channel) { c.channel = channel; return this; }

        public Builder setMode(OneTrack.Mode mode) { c.mode = mode; return this; }

        public Builder setExceptionCatcherEnable(boolean enable) { c.exceptionCatcherEnable = enable; return this; }

        public Builder setUseCustomPrivacyPolicy(boolean use) { c.useCustomPrivacyPolicy = use; return this; }

        public Configuration build() { return c; }
    }
}
