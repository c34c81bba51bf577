/*
 * Stand-in for Tencent COS's upload task: on a worker it stores the file through the service
 * (see CosXmlSimpleService), reporting progress and then success with the object's URL, or
 * failure.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;

public class COSXMLUploadTask extends COSXMLTask {

    COSXMLUploadTask(final CosXmlSimpleService service, final String bucket, final String cosPath, final String srcPath) {
        new Thread(() -> {
            CosXmlRequest request = new CosXmlRequest(bucket, cosPath);
            TransferStateListener state = stateListener;
            if (state != null) {
                state.onStateChanged(TransferState.IN_PROGRESS);
            }
            COSXMLUploadTaskResult result = null;
            Exception error = null;
            try {
                long length = new File(srcPath).length();
                result = new COSXMLUploadTaskResult();
                result.accessUrl = service.putObject(bucket, cosPath, srcPath);
                // Unlike COS, progress is reported once, as complete, after the whole copy, never
                // in steps.
                CosXmlProgressListener progress = progressListener;
                if (progress != null) {
                    progress.onProgress(length, length);
                }
            } catch (Exception e) {
                error = e;
            }
            try {
                CosXmlResultListener listener = awaitResultListener();
                state = stateListener;
                if (state != null) {
                    state.onStateChanged(error == null ? TransferState.COMPLETED : TransferState.FAILED);
                }
                if (listener != null) {
                    if (error == null) {
                        listener.onSuccess(request, result);
                    } else {
                        // Every failure comes as a client exception with a null service exception,
                        // whereas COS reports server errors through the second argument.
                        listener.onFail(request, new CosXmlClientException(String.valueOf(error), error), null);
                    }
                }
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }, "cos-upload").start();
    }

    public static class COSXMLUploadTaskResult extends CosXmlResult {
    }
}
