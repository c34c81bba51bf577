// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), not on Maven Central: loads no ads.
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationAdSlot {

    public static class Builder {
        public Builder setExtraObject(String key, Object value) {
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot();
        }
    }
}
