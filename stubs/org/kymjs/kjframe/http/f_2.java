/*
 * Stand-in for KJFrameForAndroid's FormRequest (obfuscated f_2): a GET (method 0) or POST
 * (method 1) with the given form fields, file parts and headers; the reply body goes to the
 * callback's onSuccess(headers, body).
 */
package org.kymjs.kjframe.http;

import java.io.IOException;

public class f_2 extends Request {

    public f_2(int method, String url, HttpParams params, HttpCallBack callback) {
        super(method, url, params, callback);
    }

    @Override
    protected NetworkResponse performRequest(Delivery delivery) throws IOException {
        return config.network.perform(this, null, null);
    }
}
