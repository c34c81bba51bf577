/*
 * Drives paged loading over the chat manager. loadData builds a request body from the subclass,
 * cancels any request still pending, and sends the new one. Its callback merges a returned
 * GetDataList into the held dataList, then tells the listener whether a reload or a load-more
 * finished. The first reply received becomes the held dataList and later replies are merged into
 * it. currentSendSlothGet tracks the single request in flight, so a new call supersedes the old
 * one.
 */
package com.fenvirel.im.chat.recvbodys;

import app.util2.Logger;

import android.os.RemoteException;

import com.fenvirel.im.chat.IGetCallBack;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.SlothGet;

/**以get发送数据为基本同步功能的数据源
 * 此抽象类旨在加快相同get协议处理代码的处理
 */
public abstract class GetDataSource {
    /**
     * Accumulated result; null until the first merged reply and again after clearGetDataList.
     */
    protected GetDataList dataList;
    /**
     * Page size used to guess hasMore when a reply carries no page counts.
     */
    protected int limit;
    private OnGetDataListener listener;
    /**
     * The request in flight; when non-null, loadData cancels it before sending.
     */
    private SlothGet currentSendSlothGet;

    /**
     *  添加数据到原始对象中
     * @param dataList 数据类对象包括数据处理者
     * @param isDelOldData 是否为刷新获取数据
     */
    private void addDataList(GetDataList dataList , boolean isDelOldData){
        if (dataList == null) return;
        if (this.dataList == null){
            // The first reply becomes the held object itself, so later merges change that reply
            // instance.
            this.dataList = dataList;
            updateHasMore(dataList);
        } else {
            // Later replies are merged, clearing old items when isDelOldData is true.
            this.dataList.addDataList(dataList , isDelOldData);
            updateHasMore(dataList);
        }
        // doAfterRequestFinish runs on the held object after every merge, including the first.
        this.dataList.doAfterRequestFinish();
    }
    /**
     * 通知数据加载完毕回调
     * @param isReloadData 是否为刷新，否则为加载更多
     * @param isSuccess 请求是否成功
     * @param errorCode 服务器返回操作状态码，0为成功
     * @param errorMsg 错误信息，其实就是错误描述信息
     */
    private void fireDataSourceFinishListener(boolean isReloadData , boolean isSuccess , int errorCode , String errorMsg){
        if (listener != null){
            if (isReloadData)
                listener.onReloadFinish(isSuccess,errorCode,errorMsg);
            else
                listener.onLoadMoreFinish(isSuccess , errorCode , errorMsg);
        }
        // Clearing here marks no request in flight, so the next loadData has nothing to cancel.
        currentSendSlothGet = null;
    }

    private void updateHasMore(GetDataList dataList){
        // Uses page counts when both are non-zero or when there is no list to measure; otherwise a
        // full page suggests more, e.g. limit 20 with 20 items gives true and 13 items gives
        // false. The result is stored on the held dataList, not on the reply.
        if ((dataList.page != 0 && dataList.total_page != 0) || dataList.getRealDataList() == null){
            this.dataList.setHasMore(dataList.caculateHasMore());
        } else {
            this.dataList.setHasMore(dataList.getRealDataList().size() >= limit);
        }
    }

    /**
     * 释放数据，并重置起始点
     */
    public void clearGetDataList(){
        if (dataList != null){
            // reset lets the subclass clear its state before the reference is dropped; the next
            // reply then becomes the new held object.
            dataList.reset();
            dataList = null;
        }
    }

    public GetDataList getDataList() {
        return dataList;
    }

    public int getLimit() {
        return limit;
    }

    public GetDataSource(int limit) {
        this.limit = limit;
    }

    public OnGetDataListener getListener() {
        return listener;
    }

    protected abstract MessageGetBody getRequestMsgGetBody();

    public boolean isHasMore(){
        // With nothing loaded yet, this reports no more data.
        if (dataList == null) return false;
        return dataList.isHasMore();
    }

    /**
     *  加载数据，先拼装请求数据，然后发送
     */
    public void loadData(final boolean isReloadData){
        //首先通过子类提供的参数配置，重新构造请求参数协议体
        MessageGetBody messageGetBody = getRequestMsgGetBody();
        //当上一次请求还没结束，又请求下一页时，直接舍弃上一页的请求
        if (currentSendSlothGet != null){
            // Cancels the earlier request by its uuid before the new one is sent.
            SlothChatManager.getInstance().cancelSlothGet(currentSendSlothGet.getUuid());
            currentSendSlothGet = null;
        }
        SlothGet slothGet = new SlothGet();
        slothGet.setBody(messageGetBody);
        currentSendSlothGet = slothGet;

        SlothChatManager.getInstance().sendSlothGet(currentSendSlothGet, new IGetCallBack.Stub() {
            @Override
            public void onSyncGetMsgRecv(SlothGet slothGet) throws RemoteException {
                Logger.log("sloth, onSyncGetMsgRecv---->>\u8bf7\u6c42\u6570\u636e\u8fd4\u56de\u6210\u529f\uff01");
                //首先判断返回数据的状态
                if (slothGet != null && slothGet.getBody() != null && slothGet.getBody().gainGetDataList() != null){
                    //为了更好的复用此抽象类，所以返回的数据的原始对象转换为抽象对象上
                    try {
                        GetDataList getedData = slothGet.getBody().gainGetDataList();
                        Logger.log("sloth, \u8fd4\u56de\u6570\u636e: "+getedData);
                        // Error 0 is success: merge, then report success. Any code not matched by
                        // the branches here falls through to a failure report carrying that code.
                        if (getedData != null && getedData.getError() == 0){
                            addDataList(getedData , isReloadData);
                            fireDataSourceFinishListener(isReloadData , true , 0 , null);
                            return;
                        } else if (getedData != null && getedData.getError() == 1112) {
                            //第一页时直接返回
                            if (getedData.getPage() == 1){
                                return;
                            }
                            addDataList(getedData , isReloadData);
                            fireDataSourceFinishListener(isReloadData , true , 0 , null);
                            return;
                        } else if (getedData != null && getedData.getError()==104){
                            // Error 104 merges nothing and reports failure with the message "no
                            // data".
                            fireDataSourceFinishListener(isReloadData , false , 104 , "no data");
                            return;
                        }
                        //请求失败时，也需要告知调用者，开放给调用者丰富的数据进行处理
                        fireDataSourceFinishListener(isReloadData , false , getedData.error , null);
                    } catch (Exception e) {
                        // An exception here is only logged; the listener is not told, and the
                        // in-flight request is cleared below.
                        e.printStackTrace();
                        Logger.log("sloth, \u540c\u6b65\u8bf7\u6c42\uff0c\u8fd4\u56de\u6570\u636e\u7c7b\u578b\u8f6c\u6362\u9519\u8bef\uff01");
                    }
                } else {
                    Logger.log("sloth, \u8fd4\u56de\u6570\u636e\u6709\u95ee\u9898\uff01");
                }
                // Reached after an exception or a reply with no usable body; clears the in-flight
                // request without notifying the listener.
                currentSendSlothGet = null;
            }

            @Override
            public void onSyncGetMsgSendFailed(int errorId) throws RemoteException {
                // A send failure is reported as a failure with errorId as the code.
                fireDataSourceFinishListener(isReloadData, false, errorId, null);
                currentSendSlothGet = null;
            }
        });
    }

    public void setDataList(GetDataList dataList) {
        this.dataList = dataList;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setListener(OnGetDataListener listener) {
        this.listener = listener;
    }

    /**
     * 处理数据加载完毕后回调接口
     */
    public interface OnGetDataListener{
        /**
         * One of these two is called per reported result, chosen by the isReloadData given to
         * loadData.
         */
        void onReloadFinish(boolean isSuccess, int errorCode, String errorMsg);
        void onLoadMoreFinish(boolean isSuccess, int errorCode, String errorMsg);
    }
}
