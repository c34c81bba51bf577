package app.http;

import org.kymjs.kjframe.http.NetworkResponse;

import java.util.Map;

/**
 * One HTTP reply (kjframe's NetworkResponse) under the name the app's files use.
 */
public class HttpResponse extends NetworkResponse {

    public HttpResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified) {
        super(statusCode, data, headers, notModified);
    }
}
