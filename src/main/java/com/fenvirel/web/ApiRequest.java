/*
 * Wraps one HTTP call. A constructor settles the URL, then callers add parameters, a callback and
 * a response class. `execute` or `sendRequest` then hands the call to `NetWorkManager` as a GET
 * (type 0) or a POST (type 1), with a session cookie when one is stored. The anonymous
 * `DownloadCallback` parses the JSON envelope into `data` and `rawResponse`, and keeps
 * `Set-Cookie` headers from the login and code endpoints. It routes each outcome through
 * `notifyResult` to the `RequestCallback2`, and the getters read what the callback wrote only
 * after that point.
 */
package com.fenvirel.web;

import app.callback.DownloadCallback;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;

import app.crypto.AesCipher;
import app.util2.DebugLog;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.UrlUtils;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.http.Request;

public class ApiRequest {

    /*请求类*/
    private Request request;
    /*请求URL*/
    private String url;
    /*请求参数*/
    private HashMap params;
    /*请求返回值*/
    private String data;
    /*请求返回原始字符串*/
    private String rawResponse;
    /*请求回调*/
    private RequestCallback2 callback;
    /*接收的class*/
    private Class responseClass;
    /*返回的图片*/
    private Bitmap bitmap;


    /**
     * 初始化请求
     */
    public ApiRequest(String url) {
        // Without parameters the URL is only checked. If `UrlUtils.toUrl` returns null, the string
        // is kept as given, and a null URL becomes an empty string.
        resolveUrl(url, null);
    }

    /**
     * 初始化请求
     */
    public ApiRequest(String url, Map parameters, boolean appendParams) {
        // With `appendParams` true, the parameters are appended and the result is stored as
        // `UrlUtils.appendParams` returns it, skipping the `toUrl` check that `resolveUrl`
        // applies.
        if (appendParams) {
            this.url = parameters != null ? UrlUtils.appendParams(url, parameters) : url;
        } else {
            resolveUrl(url, parameters);
        }
    }

    /**
     * 初始化请求
     */
    public ApiRequest(String url, Map parameters) {
        resolveUrl(url, parameters);
    }

    /**
     * 格式化url
     */
    private void resolveUrl(String url, Map parameters) {
        // Parameters are joined before the check. When the joined string yields no URL, the
        // fallback is the bare `url` argument, so the parameters are dropped in that case.
        String target = parameters != null ? UrlUtils.appendParams(url, parameters) : url;
        URL newUrl;
        if ((newUrl = UrlUtils.toUrl(target)) != null) {
            this.url = newUrl.toString();
        } else {
            this.url = url != null ? url : "";
        }
    }

    /**
     * 回调
     */
    private void notifyResult(boolean success, int code, String message) {
        // Failures are logged even when no callback is set. An exception thrown by the callback is
        // caught and printed. `request` is cleared afterwards on every path, so a later `cancel`
        // finds nothing to act on.
        RequestCallback2 callback = getCallback();
        if (!success) {
            Logger.error("request failed  %s  %s - %s", getUrl(), code, message);
        }
        if (callback != null) {
            try {
                if (success) {
                    callback.requestFinished(this);
                } else {
                    callback.requestFailed(this, code, message);
                }
            } catch (Exception e) {
                DebugLog.print("request delegate error: " + e.getMessage());
            }
        }
        this.request = null;
    }

    /**
     * 新增参数
     */
    public ApiRequest addParam(String key, Object value) {
        // Returns `this` so calls chain, e.g. `new ApiRequest(u).addParam("a",
        // 1).setCallback(cb).execute()`.
        addNamedParam(key, value, null);
        return this;
    }

    /**
     * 新增参数
     */
    public void addNamedParam(String key, Object value, String fileName) {
        if (this.params == null) {
            this.params = new HashMap();
        }
        // A non-empty `fileName` wraps the value in a map with keys `name` and `data`.
        // `sendRequest` treats such a map as a named entry and passes it on only when `data` is a
        // byte array.
        if (CommonUtils.isNotEmptyText(fileName)) {
            HashMap param = new HashMap();
            param.put("name", fileName);
            param.put("data", value);
            this.params.put(key, param);
        } else {
            this.params.put(key, value);
        }
    }

    /**
     * 新增参数到url后面
     */
    public void appendUrlParams() {
        // Skipped entirely when the URL is empty or contains the text "param" anywhere. Each of
        // `area`, `os` and `lang` is added only if its "key=" text is absent, e.g. a URL already
        // holding `lang=2` keeps it and gains only `area` and `os`.
        if (CommonUtils.isNotEmptyText(this.url) && !this.url.contains("param")) {
            HashMap urlParams = new HashMap();
            if (!this.url.contains("area=")) {
                urlParams.put("area", AppConfig.getRegionCode());
            }
            if (!this.url.contains("os=")) {
                urlParams.put("os", SessionManager.getInstance().getStatusCode());
            }
            if (!this.url.contains("lang=")) {
                urlParams.put("lang", 1);
            }
            if (!urlParams.isEmpty()) {
                this.url = UrlUtils.appendParams(this.url, urlParams);
            }
        }
    }

    /**
     * 新增通用参数
     */
    public void addCommonParams() {
        // A params map with a `param` key is left as is. Otherwise `area`, `lang` and `os` are
        // written, overwriting any values the caller put under those keys.
        if (this.params != null && this.params.containsKey("param")) {
            return;
        }
        if (this.params == null) {
            this.params = new HashMap();
        }
        this.params.put("area", AppConfig.getRegionCode());
        // `lang` is stored as an `Integer`, so the POST loop sends it through its `Integer`
        // branch, not the `String` one.
        this.params.put("lang", 1);
        this.params.put("os", SessionManager.getInstance().getStatusCode());
    }

    /**
     * 取消请求
     */
    public void cancel() {
        // Read once into a local, so the null check and the call use the same reference even if
        // `notifyResult` clears the field in between.
        Request req = this.request;
        if (req != null) {
            req.a();
        }
    }

    /**
     * 解密接口返回的参数
     */
    public Object decryptModel(String decode_param) {
        // Returns null when no response class is set, when `data` is empty, when decryption yields
        // empty text, or when decryption or parsing throws. `decode_param` is passed unchanged as
        // the second argument to `AesCipher.decrypt`.
        if (responseClass != null && CommonUtils.isNotEmptyText(this.data)) {
            try {
                String result_string = AesCipher.decrypt(data, decode_param);
                if (CommonUtils.isNotEmptyText(result_string)) {
                    DebugLog.printf("sloth....getAesDecodeModelObject： %s", result_string);
                    Object result = JSON.parseObject(result_string, responseClass);
                    return result;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }


    public RequestCallback2 getCallback() {
        return this.callback;
    }

    /**
     * Unlike `getDataObject`, a parse failure here is not caught, so malformed `data` throws to
     * the caller.
     */
    public JSONArray getDataArray() {
        if (CommonUtils.isEmptyText(this.data)) {
            return null;
        }
        return JSON.parseArray(this.data);
    }

    public JSONObject getDataObject() {
        if (CommonUtils.isEmptyText(this.data)) {
            return null;
        }
        try {
            return JSON.parseObject(this.data);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Parse errors propagate here too. `decryptModel` is the variant that catches them.
     */
    public Object getDataModel() {
        if (this.responseClass != null && CommonUtils.isNotEmptyText(this.data)) {
            Object result = JSON.parseObject(this.data, this.responseClass);
            return result;
        }
        return null;
    }

    public String getRawResponse() {
        return this.rawResponse;
    }

    public String getData() {
        return this.data;
    }

    public String getUrl() {
        return this.url;
    }

    public ApiRequest setCallback(RequestCallback2 callback) {
        this.callback = callback;
        return this;
    }

    public ApiRequest setResponseClass(Class responseClass) {
        this.responseClass = responseClass;
        return this;
    }

    public void execute() {
        // Same as `sendRequest(0)`, the GET path, which reads no entries added through `addParam`.
        sendRequest(0);
    }

    public void sendRequest(int requestType) {
        // Each override writes into this `ApiRequest`'s fields before `notifyResult` passes it to
        // the callback, so the callback can read `data`, `rawResponse` or `bitmap` right away.
        DownloadCallback downloadCallback= new DownloadCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Logger.debug("sloth UrlRequest %s, result: %s", ApiRequest.this.url, response);
                // The localized generic error is the default message. It is replaced by the
                // server's `message` field when that field is non-empty.
                String error = VideoHomeApplication.getInstance().getString(R.string.request_error);
                JSONObject object = null;
                try {
                    // A body that isn't JSON leaves `object` null and falls through to the
                    // plain-text branches below.
                    object = JSON.parseObject(response);
                } catch (Exception ignored) {
                }
                if (object != null) {
                    ApiRequest.this.rawResponse = response;
                    // `getIntValue` yields 0 when `status` is missing, so an envelope without a
                    // status counts as success.
                    int status = object.getIntValue("status");
                    String message = object.getString("message");
                    ApiRequest.this.data = object.getString("data");
                    error = CommonUtils.isNotEmptyText(message) ? message : error;
                    // Statuses 0 and 1112 both count as success. For 1113 the failure is reported
                    // first, then `tryAutoLogin` and `logoutLocal` run in that order, so the
                    // callback sees the failure before the session changes.
                    if (status != 0 && status != 1112) {
                        if (status == 1113) {
                            ApiRequest.this.notifyResult(false, status, error);
                            SessionManager.getInstance().tryAutoLogin();
                            SessionManager.getInstance().logoutLocal();
                        } else {
                            if (ApiRequest.this.url.contains("api/user/login") || ApiRequest.this.url.contains("api/diy/login_code") || ApiRequest.this.url.contains("api/diy/login_by_token") || ApiRequest.this.url.contains("api/user/signup") || ApiRequest.this.url.contains("api/user/signup_invite_code") || ApiRequest.this.url.contains("api/diy/signup_code")) {
                                // The tracked value joins status, message, user id and local time
                                // with underscores, e.g. status 5 with message x gives `5_x_<user
                                // id>_<time>`.
                                AnalyticsUtils.trackEventWithValue("login_failed_new", "key", String.format("%s_%s_%s_%s", status, error, SessionManager.getInstance().getUserId(), CommonUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")));
                            }

                            ApiRequest.this.notifyResult(false, status, error);
                        }
                    } else {
                        ApiRequest.this.notifyResult(true, 0, (String)null);
                    }
                } else if (CommonUtils.isNotEmptyText(response)) {
                    ApiRequest.this.data = response;
                    ApiRequest.this.notifyResult(true, 0, (String)null);
                } else {
                    ApiRequest.this.notifyResult(false, -1, error);
                }

            }

            @Override
            public void onSuccess(byte[] bytes) {
                super.onSuccess(bytes);
            }

            @Override
            public void onSuccess(final Map<String, String> responseHeaders, byte[] bytes) {
                super.onSuccess(responseHeaders, bytes);
                // Three cases keep `Set-Cookie`: the send-code endpoint always, the authorize
                // login only while logged out, and the login and signup endpoints only while
                // logged in. The first two store the whole header through `setLocalCookie`.
                if (ApiRequest.this.url.contains("/api/user/send_code")) {
                    String cookie = responseHeaders.get("Set-Cookie");
                    if (CommonUtils.isNotEmptyText(cookie)) {
                        NetWorkManager.setLocalCookie(cookie);
                    }
                } else if (!SessionManager.getInstance().isLoggedIn() && ApiRequest.this.url.contains("api/diy/login_by_authorize")) {
                    String cookie = responseHeaders.get("Set-Cookie");
                    if (CommonUtils.isNotEmptyText(cookie)) {
                        NetWorkManager.setLocalCookie(cookie);
                    }
                } else if (SessionManager.getInstance().isLoggedIn() && (ApiRequest.this.url.contains("api/user/login") || ApiRequest.this.url.contains("api/user/signup") || ApiRequest.this.url.contains("api/diy/login_code") || ApiRequest.this.url.contains("api/diy/login_by_phone_code") || ApiRequest.this.url.contains("api/diy/login_by_token") || ApiRequest.this.url.contains("api/diy/signup_invite_code") || ApiRequest.this.url.contains("api/diy/login_by_authorize") || ApiRequest.this.url.contains("api/diy/signup_code"))) {
                    String cookie = responseHeaders.get("Set-Cookie");
                    if (CommonUtils.isNotEmptyText(cookie)) {
                        // From a header like `a=1; PHPSESSID=xyz; path=/`, only the first segment
                        // containing `PHPSESSID` is kept, trimmed to `PHPSESSID=xyz`. With no such
                        // segment, the whole header goes to `setCookie`.
                        String[] sessionArr = cookie.split(";");
                        String sessionInfo = cookie;
                        if (sessionArr != null) {
                            for(int i = 0; i < sessionArr.length; ++i) {
                                String value = sessionArr[i];
                                if (CommonUtils.isNotEmptyText(value) && value.contains("PHPSESSID")) {
                                    sessionInfo = value.trim();
                                    break;
                                }
                            }
                        }

                        DebugLog.printf("sloth UrlRequest: setCookie time: %d", System.currentTimeMillis());
                        NetWorkManager.setCookie(sessionInfo);
                    }
                }

            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                super.onSuccess(bitmap);
                // Image responses store the bitmap and report success with code 0.
                ApiRequest.this.bitmap = bitmap;
                ApiRequest.this.notifyResult(true, 0, (String)null);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Transport failures pass the network layer's code and message straight to
                // `notifyResult`.
                ApiRequest.this.notifyResult(false, errorNo, strMsg);
            }
        };

        HttpParams paramsh = new HttpParams();
        // The cookie's domain is the web host when the URL contains it. A URL on any other host
        // gets no cookie.
        // An empty host, a malformed URL or a null URL falls back to the web host.
        if (CommonUtils.isNotEmptyText(NetWorkManager.getCookie())) {
            if (this.url != null) {
                if (this.url.contains(AppConfig.webHost)) {
                    paramsh.k("Cookie", NetWorkManager.getCookie() + ";path=/;domain=" + AppConfig.webHost);
                } else {
                    try {
                        String host = (new URL(this.url)).getHost();
                        if (CommonUtils.isNotEmptyText(host)) {
                            DebugLog.print("sloth......header cookie host: " + host);
                            // This comparison ignores case, while the `contains` test above is
                            // case-sensitive, so a host that differs from `webHost` only in case
                            // ends up here.
                            if (host.equalsIgnoreCase(AppConfig.webHost)) {
                                paramsh.k("Cookie", NetWorkManager.getCookie() + ";path=/;domain=" + host);
                            }
                        } else {
                            paramsh.k("Cookie", NetWorkManager.getCookie() + ";path=/;domain=" + AppConfig.webHost);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        paramsh.k("Cookie", NetWorkManager.getCookie() + ";path=/;domain=" + AppConfig.webHost);
                    }
                }
            } else {
                paramsh.k("Cookie", NetWorkManager.getCookie() + ";path=/;domain=" + AppConfig.webHost);
            }
        }

        // GET sends only URL parameters. POST instead merges the common parameters into the params
        // map and sends its entries.
        if (requestType == 0) {
            this.appendUrlParams();
            this.request = NetWorkManager.getManager().get(this.url, paramsh, false, downloadCallback);
        } else if (requestType == 1) {
            this.addCommonParams();
            // set only for named, byte and file entries
            boolean hasParams = false;
            if (this.params != null && this.params.size() > 0) {
                Iterator keys = this.params.keySet().iterator();
                while(keys.hasNext()) {
                    String param = (String)keys.next();
                    Object paramObj=this.params.get(param);
                    // Entries are dispatched by runtime type. Anything else, such as a `Long` or a
                    // `Boolean`, is sent as its `String.valueOf` text.
                    if (paramObj instanceof String) {
                        paramsh.h(param, (String)paramObj);
                    }else if (paramObj instanceof HashMap) {
                        // A named entry whose `data` isn't a byte array is not passed on but still
                        // sets `hasParams`.
                        HashMap paramSet = (HashMap)paramObj;
                        String path = (String)paramSet.get("name");
                        Object data = paramSet.get("data");
                        if (data instanceof byte[]) {
                            paramsh.j(param, (byte[])data, path);
                        }
                        hasParams = true;
                    } else if (paramObj instanceof byte[]) {
                        paramsh.i(param, (byte[])paramObj);
                        hasParams = true;
                    }else if (paramObj instanceof Integer) {
                        paramsh.f(param, (Integer)paramObj);
                    } else if (paramObj instanceof File) {
                        paramsh.g(param, (File)paramObj);
                        hasParams = true;
                    } else {
                        paramsh.h(param, String.valueOf(paramObj));
                    }
                }
            }

            if (hasParams) {
                paramsh.l(paramsh.c());
            }

            Logger.debug("UrlRequest " + this.url + " POST params " + this.params);
            this.request = NetWorkManager
                    .getManager().post(this.url, paramsh, false, downloadCallback);
        }

    }


    /**
     * callback2 回调
     */
    public interface RequestCallback2 {

        /**
         * `notifyResult` calls exactly one of these per result. On failure the code is the server
         * status, -1 for an empty body, or the network layer's error number.
         */
        void requestFailed(ApiRequest request, int code, String message);

        void requestFinished(ApiRequest request);
    }
}
