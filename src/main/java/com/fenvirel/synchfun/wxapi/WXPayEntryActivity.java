/*
 * Receives the outcome of a WeChat payment request and relays it inside the app. The SDK delivers
 * the outcome to onResp through handleIntent. For a pay-type response, errCode is sent as a local
 * "pay_result" broadcast, and the activity finishes after any response.
 */
package com.fenvirel.synchfun.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.synchfun.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import broadcast.AppBroadcaster;

import v4.WeChatSender;

import app.util2.BitmapUtil;
import app.util2.Logger;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.Y6);

        // The API instance held by WeChatSender is preferred; a new one keyed by the chat key is
        // created only when that instance is null.
        api = WeChatSender.getApi();
        if(api==null){
            api = WXAPIFactory.createWXAPI(this, VideoHomeApplication.getInstance().getChatKey());
        }

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(final BaseResp resp) {
        Logger.info("IWXAPI WXPayEntryActivity onResp "+resp.getType()+" code:"+resp.errCode+" "+resp.errStr);

        // The broadcast and finish() share one queued runnable, so the result is sent before the
        // activity closes. Responses of any other type only finish.
        BitmapUtil.runOnWorker(new Runnable() {

            @Override
            public void run() {
                if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

                    Intent intent = new Intent("pay_result");
                    intent.putExtra("result", resp.errCode);
                    AppBroadcaster.getInstance().sendBroadcast(intent);
                }
                WXPayEntryActivity.this.finish();
            }
        });

    }
}
