// Stand-in for the JiGuang one-click login SDK (cn.jiguang.verifysdk), not on Maven Central: one-click login is unavailable here.
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String content, org.json.JSONObject operatorReturn);
}
