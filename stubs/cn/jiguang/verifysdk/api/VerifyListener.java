// Stand-in for the JiGuang one-click login SDK (cn.jiguang.verifysdk), not on Maven Central: one-click login is unavailable here.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator, org.json.JSONObject operatorReturn);
}
