// Stand-in for the JiGuang one-click login SDK (cn.jiguang.verifysdk), not on Maven Central: one-click login is unavailable here.
package cn.jiguang.verifysdk.api;

import android.view.View;

import java.util.List;

public class JVerifyUIConfig {

    /**
     * Every setter in this stub ignores its argument and returns the builder, so build gives an
     * empty config; the SDK's builder records each setting for the login page it draws.
     */
    public static class Builder {
        public Builder setNavTransparent(boolean v) { return this; }
        public Builder setNavTextColor(int v) { return this; }
        public Builder setNavText(String v) { return this; }
        public Builder setNavTextSize(int v) { return this; }
        public Builder setLogoOffsetY(int v) { return this; }
        public Builder setNumFieldOffsetY(int v) { return this; }
        public Builder setSloganOffsetY(int v) { return this; }
        public Builder setSloganTextSize(int v) { return this; }
        public Builder setNumberColor(int v) { return this; }
        public Builder setNumberSize(int v) { return this; }
        public Builder setLogBtnOffsetY(int v) { return this; }
        public Builder setLogBtnWidth(int v) { return this; }
        public Builder setLogBtnHeight(int v) { return this; }
        public Builder setPrivacyTextSize(int v) { return this; }
        public Builder setPrivacyTextCenterGravity(boolean v) { return this; }
        public Builder setAppPrivacyColor(int base, int link) { return this; }
        public Builder setPrivacyNameAndUrlBeanList(List<PrivacyBean> v) { return this; }
        public Builder setPrivacyState(boolean v) { return this; }
        public Builder setPrivacyCheckboxHidden(boolean v) { return this; }
        public Builder setPrivacyCheckboxSize(int v) { return this; }
        public Builder setPrivacyCheckboxInCenter(boolean v) { return this; }
        public Builder setPrivacyMarginB(int v) { return this; }
        public Builder setPrivacyMarginL(int v) { return this; }
        public Builder setPrivacyMarginR(int v) { return this; }
        public Builder setLogBtnTextColor(int v) { return this; }
        public Builder setPrivacyWithBookTitleMark(boolean v) { return this; }
        public Builder setLogBtnImgPath(String v) { return this; }
        public Builder setIsPrivacyViewDarkMode(boolean v) { return this; }
        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) { return this; }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig();
        }
    }
}
