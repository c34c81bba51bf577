/*
 * Stand-in for Alipay's PayTask: no payment can be made here, so every order answers unpaid
 * (resultStatus 6001, "cancelled by user").
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "unpaid");
        return result;
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={unpaid};result={}";
    }
}
