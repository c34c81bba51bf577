/*
 * Stand-in for Aliyun HttpDNS: hands out a resolver for the account.
 */
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

public final class HttpDns {

    private HttpDns() {
    }

    public static HttpDnsService getService(Context context, String accountId) {
        return new HttpDnsService();
    }
}
