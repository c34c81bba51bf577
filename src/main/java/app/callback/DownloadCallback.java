package app.callback;

import org.kymjs.kjframe.http.HttpCallBack;

/**
 * The HTTP callback of the request queue (kjframe's HttpCallBack) under the name the app's files
 * use: onSuccess(headers, body) hands the body on as bytes and then as text; image requests
 * answer onSuccess(Bitmap); onFailure on errors; onLoading for progress.
 */
public abstract class DownloadCallback extends HttpCallBack {
}
