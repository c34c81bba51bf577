/*
 * Handles the server reply to the reward video task request made by RewardAdManager. A failure
 * shows a toast and sets rewardState to -1. A success stores the returned coin count in
 * rewardState and records the show, which raises today's reward ad count.
 */
package ad.reward;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ToastUtils;

class RewardTaskCallback implements ApiRequest.RequestCallback2 {

        @Override
        public void requestFailed(ApiRequest request, int code, String msg) {
            BitmapUtil.runOnWorker(() -> {
                if (code == 8400) {
                    // 8400 时直接显示服务端返回的信息
                    ToastUtils.showToastNormal(msg);
                } else {
                    ToastUtils.showToastNormal("领取视频奖励金币失败");
                }
                // 设置奖励状态
                RewardAdManager.rewardState = -1;
            });
        }

        @Override
        public void requestFinished(ApiRequest request) {
            BitmapUtil.runOnWorker(() -> {
                // 解析返回的 coin
                JSONObject jsonObject = JSON.parseObject(request.getData());
                // The coin value, with 0 as fallback, replaces rewardState; RewardAdManager sends
                // it to Flutter only if the ad closes after this point.
                RewardAdManager.rewardState = CommonUtils.parseIntObjectOr(jsonObject.getInteger("coin"), 0);
                // 记录成功请求视频同步
                RewardAdManager.recordRewardAdShown();
            });
        }
    }
