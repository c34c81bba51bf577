/*
 * Receives callbacks from the WeChat open SDK when WeChat starts this activity, then closes
 * without showing any layout. onCreate and onNewIntent both pass the launching intent to
 * IWXAPI.handleIntent. That call invokes onReq for requests coming from WeChat, or onResp for
 * responses to calls the app made earlier. A response of type 1 has its auth code sent as a local
 * "pay_result" broadcast, and every request or response path ends in finish().
 */
package com.fenvirel.synchfun.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvirel.base.VideoHomeApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import broadcast.AppBroadcaster;

import app.util2.DebugLogger;

import app.util2.BitmapUtil;
import app.util2.Logger;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static String TAG = "MicroMsg.WXEntryActivity";

    private IWXAPI api;

    private void goToGetMsg() {

    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

        StringBuffer msg = new StringBuffer();
        msg.append("description: ");
        msg.append(wxMsg.description);
        msg.append("\n");
        msg.append("extInfo: ");
        msg.append(obj.extInfo);
        msg.append("\n");
        msg.append("filePath: ");
        msg.append(obj.filePath);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API object is created per activity instance, with the application's chat key as the
        // app id; onNewIntent reuses this same object.
        api = WXAPIFactory.createWXAPI(this, VideoHomeApplication.getInstance().getChatKey());

        // Exceptions from parsing the launch intent are printed and swallowed, so onCreate still
        // completes normally.
        try{
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest launch before that launch is
        // handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Logger.info("IWXAPI onReq "+req.getType());
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                goToGetMsg();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }
        // finish() is called directly for every request type, including types the switch ignores.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        DebugLogger.info("devuser IWXAPI onResp type:"+resp.getType()+"  code:"+resp.errCode);

        // Type 1 responses are cast to SendAuth.Resp. Their String auth code goes out under the
        // same "pay_result" action and "result" key that WXPayEntryActivity uses for an int error
        // code, so a receiver reading "result" must expect either type.
        if (resp.getType() == 1) {
            final SendAuth.Resp authResp = (SendAuth.Resp) resp;
            DebugLogger.info("devuser IWXAPI authResp "+authResp.code+" "+authResp.url);
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("pay_result");
                    intent.putExtra("result", authResp.code);
                    AppBroadcaster.getInstance().sendBroadcast(intent);
                }
            });

        } else {
            resp.getType();
        }

        // Finishing is queued through BitmapUtil.runOnWorker, like the broadcast above, instead of
        // being called straight away.
        BitmapUtil.runOnWorker(new Runnable() {

            @Override
            public void run() {
                WXEntryActivity.this.finish();
            }
        });

    }
}
