// Stand-in for HMS push's com.huawei.hms.aaid.HmsInstanceId (not on Maven Central): there is no HMS
// service here, so no token is handed out.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        return null;
    }
}
