/*
 * Serializable holder for two domain strings that applyDomains pushes into UrlChecker: domain2 as
 * the allow list and domain1 as the block list.
 */
package com.fenvirel.manager.model;

import app.util2.DebugLog;

import java.io.Serializable;

import app.util2.CommonUtils;
import app.util2.UrlChecker;

public class DynamicDataModel implements Serializable {
    private String domain1;
    private String domain2;

    /**
     * Logs both values, then updates each list only when its string is non-empty. An empty or
     * missing value leaves that list in UrlChecker as it was.
     */
    public void applyDomains() {
        DebugLog.log("tester, handleDynamicConfig......domain1: " + domain1 + "  domain2:  " + domain2);
        if (CommonUtils.isNotEmptyText(domain2)) {
            UrlChecker.setAllowList(domain2);
        }
        if (CommonUtils.isNotEmptyText(domain1)) {
            UrlChecker.setBlockList(domain1);
        }
    }

    public void setDomain1(String domain1) {
        this.domain1 = domain1;
    }

    public void setDomain2(String domain2) {
        this.domain2 = domain2;
    }
}
