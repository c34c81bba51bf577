/*
 * Stand-in for Tencent COS's transfer task: listeners are set after the task is made; the result
 * goes to the result listener once one is set.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;

public abstract class COSXMLTask {

    protected volatile CosXmlProgressListener progressListener;
    protected volatile CosXmlResultListener resultListener;
    protected volatile TransferStateListener stateListener;

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        this.progressListener = listener;
    }

    public synchronized void setCosXmlResultListener(CosXmlResultListener listener) {
        this.resultListener = listener;
        notifyAll();
    }

    public void setTransferStateListener(TransferStateListener listener) {
        this.stateListener = listener;
    }

    protected synchronized CosXmlResultListener awaitResultListener() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (resultListener == null && System.currentTimeMillis() < end) {
            wait(end - System.currentTimeMillis());
        }
        return resultListener;
    }
}
