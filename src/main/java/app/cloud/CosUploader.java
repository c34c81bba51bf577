/*
 * Uploads a local file to a Tencent COS bucket using temporary session credentials that are
 * fetched from the app server and cached in static fields. uploadWithCredentials decides whether
 * the cache is usable. If it is not, it requests a new CosConfigModel, then copies it into the
 * statics, rebuilds cosService and starts the upload, all inside a task handed to
 * BitmapUtil.runOnWorker. SessionCredentialProvider hands those same statics to the SDK, and both
 * sides use them under the CosUploader class lock. Every outcome reaches UploadCallback as a state
 * code: 1 with the access URL, 0 when the transfer fails or returns no URL, and 2 when credentials
 * could not be obtained.
 */
package app.cloud;

import app.util2.DebugLog;

import android.content.Context;

import com.fenvirel.cos.model.CosConfigModel;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.web.ApiRequest;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLTask;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

public abstract class CosUploader {
    /**
     * Receives upload outcomes. s is the access URL string with code 1 and null with codes 0 and
     * 2. onProgress forwards the SDK's completed and target byte counts unchanged.
     */
    public interface UploadCallback {
        void onResult(int stateCode, Object s);
        void onProgress(long progress, long max);
    }
    /**
     * Stays null until the first successful credential fetch. A null value on its own forces a new
     * fetch in uploadWithCredentials.
     */
    private static CosXmlSimpleService cosService;
    private static CosConfigModel cosConfig;
    /**
     * Expiry of the cached credentials in seconds, since the check multiplies it by 1000 before
     * comparing it with the millisecond clock. 0 means nothing has been fetched yet.
     */
    public static long expireTime = 0;
    public static long startTime = 0;
    /**
     * These strings are copied from the fetched model on every refresh. region configures the
     * service, bucket names the upload target, and the three secrets plus the two times feed
     * SessionCredentialProvider.
     */
    public static String sessionToken = "";
    public static String tmpSecretId = "";
    public static String tmpSecretKey = "";
    public static String requestId = "";
    public static String bucket = "";
    public static String region = "";
    public static String appId = "";
    public static String hostFormat = "";

    /**
     * Holding the class lock keeps the staleness check and the start of a request together. The
     * refresh below takes the lock again on its own, because it runs inside the Runnable given to
     * BitmapUtil.runOnWorker.
     */
    public synchronized static void uploadWithCredentials(Context activity, String filePath, UploadCallback callback) {
        // Any one of these forces a refresh: no expiry yet, the clock at or past it (expireTime
        // 1000 stops working from 1,000,000 ms), an empty secret or token, or no service built.
        if (expireTime <= 0 || System.currentTimeMillis() >= expireTime * 1000 || CommonUtils.isEmptyText(sessionToken) || CommonUtils.isEmptyText(tmpSecretId) || CommonUtils.isEmptyText(tmpSecretKey)
                || cosService == null) {
            // The server response is parsed into CosConfigModel, which the success branch reads
            // back through getDataModel.
            ApiRequest requestMethod = new ApiRequest("api/space/get_cos_key");
            requestMethod.setResponseClass(CosConfigModel.class);
            requestMethod.setCallback(new ApiRequest.RequestCallback2() {
                @Override
                public void requestFinished(ApiRequest request) {
                    try {
                        DebugLog.print("sloth...0...upload...r: " + request.getData());
                        CosConfigModel cosConfigModel = (CosConfigModel) request.getDataModel();
                        // A response counts as usable only when a model came back and it carries a
                        // non-empty tmpSecretId. Anything else is reported as code 2.
                        if (cosConfigModel != null && CommonUtils.isNotEmptyText(cosConfigModel.getTmpSecretId())) {
                            // The copy, the service rebuild and the upload run together under the
                            // class lock, so the credential provider never mixes fields from two
                            // different responses.
                            BitmapUtil.runOnWorker(() -> {
                              synchronized (CosUploader.class) {
                                cosConfig = cosConfigModel;
                                expireTime = cosConfig.expiredTime;
                                startTime = cosConfig.startTime;
                                sessionToken = cosConfig.sessionToken;
                                tmpSecretId = cosConfig.tmpSecretId;
                                tmpSecretKey = cosConfig.tmpSecretKey;
                                requestId = cosConfig.requestId;
                                bucket = cosConfig.bucket;
                                region = cosConfig.region;
                                appId = cosConfig.appid;
                                hostFormat = cosConfig.hostFormat;
                                DebugLog.print("sloth......upload...tmpSecretId: " + tmpSecretId);
                                CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                                        .setRegion(region)
                                        .isHttps(true)
                                        .builder();
                                // A fresh service is built on each refresh, and its provider reads
                                // the statics just written above.
                                cosService = new CosXmlSimpleService(activity, serviceConfig, new SessionCredentialProvider());
                                DebugLog.print("sloth......upload...filePath: " + filePath);
                                // Uploads started after a refresh always go through uploadVideo,
                                // so their object key ends in .mp4.
                                uploadVideo(filePath, callback);
                              }
                            });
                        } else {
                            DebugLog.print("sloth...2...upload...filePath: " + filePath);
                            if (callback != null) {
                                callback.onResult(2,null);
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.print("sloth...3...upload...filePath: " + filePath);
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onResult(2,null);
                        }
                    }
                }

                @Override
                public void requestFailed(ApiRequest request, int failedType, String message) {
                    if (callback != null) {
                        callback.onResult(2,null);
                    }
                }
            }).sendRequest(0);
        } else {
            // The cached credentials are still valid, so the upload starts at once on the caller's
            // thread.
            uploadVideo(filePath, callback);
        }
    }

    /**
     * Supplies the SDK with credentials built from the current statics. The lock makes the five
     * values come from a single refresh.
     */
    public static class SessionCredentialProvider extends BasicLifecycleCredentialProvider{

        @Override
        protected QCloudLifecycleCredentials fetchNewCredentials() {
            synchronized (CosUploader.class) {
                return new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, startTime, expireTime);
            }
        }
    }

    /**
     * Does no credential check of its own and uses cosService as it stands, so it relies on an
     * earlier uploadWithCredentials call having built the service. The object key is the anchor
     * id, an underscore, the current milliseconds and .jpeg; for example, anchor 42 at 123456 ms
     * gives 42_123456.jpeg.
     */
    public static void uploadImage(String uploadfilePath, UploadCallback callback){


        //创建 TransferConfig，这里使用默认配置，如果需要定制，请参考 SDK 接口文档
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        //初始化 COSXMLTask 管理类
        TransferManager transferManager = new TransferManager(cosService, transferConfig);

        String date = "" + System.currentTimeMillis();

        String cosPath = SessionManager.getInstance().getAnchorId() + "_" + date + ".jpeg";
        // No earlier multipart upload id is passed, so each call starts a new upload.
        String uploadId = null;
        COSXMLTask cosxmlUploadTask = transferManager.upload(bucket, cosPath, uploadfilePath, uploadId);

        //设置进度监听
        cosxmlUploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                if (callback != null) {
                    callback.onProgress(complete, target);
                }
            }
        });

        //设置返回结果回调
        cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                // The cast assumes that TransferManager upload tasks report a
                // COSXMLUploadTaskResult.
                COSXMLUploadTask.COSXMLUploadTaskResult uploadResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                DebugLog.print("sloth.......onSuccess  uploadResult: " + uploadResult.accessUrl);
                if (callback != null) {
                    // A completed transfer without an access URL is still reported as failure code
                    // 0.
                    if (CommonUtils.isNotEmptyText(uploadResult.accessUrl)) {
                        callback.onResult(1,uploadResult.accessUrl);
                    } else {
                        callback.onResult(0,null);
                    }
                }
            }
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                // The client-side exception is printed when it is present; otherwise the
                // service-side one is printed.
                if(exception != null) {
                    exception.printStackTrace();
                } else {
                    serviceException.printStackTrace();
                }
                if (callback != null) {
                    callback.onResult(0,null);
                }
            }
        });

        //设置任务状态回调, 可以查看任务过程
        cosxmlUploadTask.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {
            }
        });
    }

    /**
     * Follows the same flow as uploadImage but with an .mp4 key. It is reached only through
     * uploadWithCredentials, which holds the class lock on both of its paths.
     */
    private static void uploadVideo(String uploadfilePath, UploadCallback callback){


        //创建 TransferConfig，这里使用默认配置，如果需要定制，请参考 SDK 接口文档
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        //初始化 COSXMLTask 管理类
        TransferManager transferManager = new TransferManager(cosService, transferConfig);

        String date = "" + System.currentTimeMillis();

        String cosPath = SessionManager.getInstance().getAnchorId() + "_" + date+ ".mp4";
        String uploadId = null;
        COSXMLTask cosxmlUploadTask = transferManager.upload(bucket, cosPath, uploadfilePath, uploadId);

        //设置进度监听
        cosxmlUploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                if (callback != null) {
                    callback.onProgress(complete, target);
                }
            }
        });

        //设置返回结果回调
        cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                COSXMLUploadTask.COSXMLUploadTaskResult uploadResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                DebugLog.print("sloth.......onSuccess  uploadResult: " + uploadResult.accessUrl);
                if (callback != null) {
                    if (CommonUtils.isNotEmptyText(uploadResult.accessUrl)) {
                        callback.onResult(1,uploadResult.accessUrl);
                    } else {
                        callback.onResult(0,null);
                    }
                }
            }
            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                if(exception != null) {
                    exception.printStackTrace();
                } else {
                    serviceException.printStackTrace();
                }
                if (callback != null) {
                    callback.onResult(0,null);
                }
            }
        });

        //设置任务状态回调, 可以查看任务过程
        cosxmlUploadTask.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {
            }
        });
    }
}
