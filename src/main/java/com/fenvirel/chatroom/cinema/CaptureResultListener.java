/*
 * Handles each flagged capture from the cinema's image check. Every call first queues a playback
 * restart, then applies the CallCheckRules thresholds for capture type 2, 3 or 4. A scaleIndex at
 * or above the type's threshold adds a strike, and enough strikes show a remind window, report the
 * cut and exit the cinema. Otherwise a prompt dialog appears if the prompt limit allows it and the
 * last prompt is old enough. Other types only restart playback. Strike and prompt counters and
 * their times live on the activity.
 */
package com.fenvirel.chatroom.cinema;

import app.util2.Logger;

import com.fenvirel.im.videocall.CallCheckRules;
import com.fenvirel.screenshare.ScreenShareController;

import app.util2.BitmapUtil;
import app.util2.DialogUtils;

/** 图片鉴别结果回调：按规则计数、弹窗提示或中断退出。 */
    class CaptureResultListener implements CinemaPrivateActivity.OnChoiceListener {

        CaptureResultListener(CinemaPrivateActivity activity) {
            this.activity = activity;
        }

        final CinemaPrivateActivity activity;

        @Override
        public void onChoice(int scaleIndex, int type, boolean byLevel) {
            Logger.log("otter,影视厅鉴别图片有问题。。。。。等待中断 nums: " + scaleIndex + " captureType: " + type);
            // Playback is restarted before any rule runs, so it is queued even when this call ends
            // in an exit.
            BitmapUtil.runOnWorker(new CaptureRetryTask(this));
            if (type == 2) {
                // A threshold of 0 disables the strike. strikeCount is shared by all three types,
                // so strikes add up across them.
                if (CallCheckRules.rule3EmotionSwitch > 0 && scaleIndex >= CallCheckRules.rule3EmotionSwitch) {
                    activity.strikeCount++;
                    activity.lastStrikeTime = System.currentTimeMillis();
                    // byLevel chooses which strike limit applies. For example, with rule3Level = 3
                    // and byLevel true, a strikeCount of 3 exits, and a limit of 0 never exits.
                    int rule = byLevel ? CallCheckRules.rule3Level : CallCheckRules.rule3VipSwitch;
                    // 达到中断次数：提醒、上报并退出
                    if (rule > 0 && activity.strikeCount >= rule) {
                        // Showing the remind window is wrapped in try/catch, so a failure there
                        // still lets the report and exit go ahead.
                        try {
                            ScreenShareController.getInstance().showRemindDialog(new CaptureFloatCallbackB(this));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CallCheckRules.reportCutCall(3);
                        // Only type 2 sends a video risk notice for callerId before exiting.
                        activity.sendVideoRisk(activity.callerId);
                        Logger.log("otter, 规则2 影视厅鉴别图片有问题。。。。。执行中断逻辑...退出界面");
                        BitmapUtil.runOnWorker(activity::exitCinema);
                        // Returning skips the prompt check, so a cut never also shows a prompt
                        // dialog in the same call.
                        return;
                    }
                }
                // 提示次数未用完且已过间隔时间：弹窗提示
                int ruleCount = byLevel ? CallCheckRules.rule1Enabled : CallCheckRules.rule3DeviceSwitch;
                // promptCount is also shared across types, so prompts of one type use up the
                // budget of the others. Prompts are spaced more than rule3FriendTimeoutMs apart.
                if (ruleCount > 0 && activity.promptCount < ruleCount) {
                    // Example: with rule3FriendTimeoutMs = 60000 and the last prompt 30000 ms ago,
                    // 30000 is not greater than 60000. No prompt is shown and no count is used.
                    if (System.currentTimeMillis() - activity.lastPromptTime > CallCheckRules.rule3FriendTimeoutMs) {
                        activity.promptCount++;
                        // The count and time are updated before the dialog is shown, so its
                        // listener has nothing to record.
                        activity.lastPromptTime = System.currentTimeMillis();
                        Logger.log("otter, 规则2 影视厅鉴别图片有问题。。。。。弹窗提示的逻辑..");
                        DialogUtils.showDeleteDialog(  activity,   new CaptureDialogListenerC(this));
                    }
                }
            } else if (type == 3) {
                // Type 3 ignores byLevel. rule3Switch is its strike threshold and anchorStaleDays
                // its strike limit.
                if (CallCheckRules.rule3Switch > 0 && scaleIndex >= CallCheckRules.rule3Switch) {
                    activity.strikeCount++;
                    activity.lastStrikeTime = System.currentTimeMillis();

                    if (CallCheckRules.anchorStaleDays > 0 && activity.strikeCount >= CallCheckRules.anchorStaleDays) {
                        try {
                            ScreenShareController.getInstance().showRemindDialog(new CaptureFloatCallbackD(this));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Type 3 reports through checkCutCallRule3 rather than reportCutCall.
                        CallCheckRules.checkCutCallRule3(3);
                        Logger.log("otter, 规则3 影视厅鉴别图片有问题。。。。。执行中断逻辑...退出界面");
                        BitmapUtil.runOnWorker(activity::exitCinema);
                        return;
                    }


                }
                // The type 3 prompt limit is rule1Switch, with the same rule3FriendTimeoutMs
                // spacing as type 2.
                if (CallCheckRules.rule1Switch > 0
                        && activity.promptCount < CallCheckRules.rule1Switch) {
                    if (System.currentTimeMillis() - activity.lastPromptTime > CallCheckRules.rule3FriendTimeoutMs) {
                        activity.promptCount++;
                        activity.lastPromptTime = System.currentTimeMillis();
                        Logger.log("otter, 规则3  影视厅鉴别图片有问题。。。。。弹窗提示的逻辑..");
                        DialogUtils.showDeleteDialog(  activity,  new CaptureDialogListenerE(this));
                    }
                }
            } else if (type == 4) {
                // Type 4 also ignores byLevel, using rule6Switch as its threshold and rule7Switch
                // as its limit.
                if (CallCheckRules.rule6Switch > 0 && scaleIndex >= CallCheckRules.rule6Switch) {
                    activity.strikeCount++;
                    activity.lastStrikeTime = System.currentTimeMillis();
                    if (CallCheckRules.rule7Switch > 0 && activity.strikeCount >= CallCheckRules.rule7Switch) {
                        try {
                            ScreenShareController.getInstance().showRemindDialog(new CaptureFloatCallbackF(this));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CallCheckRules.checkCutCallRule4(3);
                        Logger.log("otter, 规则4 影视厅鉴别图片有问题。。。。。执行中断逻辑...退出界面");
                        BitmapUtil.runOnWorker(activity::exitCinema);
                        return;
                    }

                }
                // Type 4 prompts are capped by rule5Switch with the same time spacing.
                if (CallCheckRules.rule5Switch > 0
                        && activity.promptCount < CallCheckRules.rule5Switch) {
                    if (System.currentTimeMillis() - activity.lastPromptTime > CallCheckRules.rule3FriendTimeoutMs) {
                        activity.promptCount++;
                        activity.lastPromptTime = System.currentTimeMillis();
                        Logger.log("otter,规则4 影视厅鉴别图片有问题。。。。。弹窗提示的逻辑..");
                        DialogUtils.showDeleteDialog(  activity ,new CaptureDialogListenerG(this));
                    }
                }
            }
        }
    }
