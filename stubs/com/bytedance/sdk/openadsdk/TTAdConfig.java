// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), not on Maven Central: loads no ads.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    /**
     * Every setter ignores its argument, so build yields a config without app id or settings.
     */
    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            return this;
        }

        public Builder customController(TTCustomController controller) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
