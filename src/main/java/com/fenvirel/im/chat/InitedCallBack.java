package com.fenvirel.im.chat;

/**
 * 初始化IM 回调接口
 *
 */
public interface InitedCallBack {
    //通知已经初始化成功
    void onInitedSucceed();
    //通知已经初始化失败
    void onInitedFailed();
}
