// Stand-in for HMS core's com.huawei.hms.common.ApiException (not on Maven Central).
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
