/*
 * Reacts to notification broadcasts by opening a screen chosen from an integer type extra. When
 * the main activity's UI process is already up, it starts the chat or friend-list activity
 * directly from the application context. Otherwise it starts the app's launch intent with a
 * jump-type extra, 1 for chat and 2 for the friend list, so the app can route there after startup.
 * Types outside the two listed groups, including a missing type that reads as 0, do nothing.
 */
package com.fenvirel.im.chat;

import app.util2.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvirel.im.activity.ImChatActivity;
import com.fenvirel.im.activity.ImFriendListActivity;

/**
 * 异步消息接收器
 */
public class SlothGetAsyncNotifiBroRecv extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("sloth, SlothGetAsyncNotifiBroRecv异步消息通知的广播消息: " + intent);
        if (null != intent) {
            // 处理消息，异步的消息 eg:各种请求的通知

            try {
                int type = intent.getIntExtra(SlothChat.BROADCAST_PARAM_TYPE, 0);
                switch (type) {
                    case 8007:
                    case 8013:
                    case 8043:
                        // A missing receiverId reads as 0 and, like any negative value, skips
                        // opening anything.
                        long receiverId = intent.getLongExtra("receiverId", 0);
                        if (receiverId > 0) {
                            if (SlothChat.isUIProcessUp(context, ChatConfig.APP_MAIN_ACTIVITY)) {
                                // NEW_TASK is required because the activity is started from a
                                // non-activity context.
                                Intent jumpIntent = new Intent(SlothChat.getInstance().getAppContext(), ImChatActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                jumpIntent.putExtra("receiverId", receiverId);
                                SlothChat.getInstance().getAppContext().startActivity(jumpIntent);
                            } else {
                                // 主界面未启动时拉起应用
                                Intent jumpIntent = context.getPackageManager().getLaunchIntentForPackage(SlothChat.getInstance().getAppContext().getPackageName());
                                // RESET_TASK_IF_NEEDED lets an existing task of the app be brought
                                // forward and reset as needed instead of starting a separate one.
                                jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                jumpIntent.putExtra(SlothChat.JUMP_TYPE, 1);
                                jumpIntent.putExtra("receiverId", receiverId);
                                context.startActivity(jumpIntent);
                            }
                        }
                        break;
                    case 8003:
                    case 8009:
                    case 8011:
                    case 8017:
                        // 主界面已启动时直接打开好友列表，否则拉起应用
                        if (SlothChat.isUIProcessUp(context, ChatConfig.APP_MAIN_ACTIVITY)) {
                            Intent jumpIntent = new Intent(SlothChat.getInstance().getAppContext(), ImFriendListActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Passes initPager 2 for ImFriendListActivity to read when it starts.
                            jumpIntent.putExtra("initPager", 2);
                            SlothChat.getInstance().getAppContext().startActivity(jumpIntent);
                        } else {
                            Intent jumpIntent = context.getPackageManager().getLaunchIntentForPackage(SlothChat.getInstance().getAppContext().getPackageName());
                            jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            // No receiverId is needed here, because JUMP_TYPE 2 alone marks the
                            // friend-list route.
                            jumpIntent.putExtra(SlothChat.JUMP_TYPE, 2);
                            context.startActivity(jumpIntent);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
