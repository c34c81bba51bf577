/*
 * Receives the outcome of a recall request as an IMsgCallBack stub. When request 9060 succeeds
 * with result 0 and the returned id matches the end of the target's unique id, it turns the
 * target's MsgRecall body into a reminder message. It then deletes prevMsg from the conversation,
 * adds the reminder, and stores and broadcasts it on the IM database pool. Any other outcome shows
 * one of two dialogs, chosen by whether the result is 3001.
 */
package com.fenvirel.im.activity;

import android.os.RemoteException;
import android.text.TextUtils;

import com.fenvirel.im.chat.IMsgCallBack;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.chatbodys.MsgRecall;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;
import app.util2.DialogUtils;

class RecallResultCallback extends IMsgCallBack.Stub
{
    final ImChatActivity chatActivity;

    /**
     * Carries the MsgRecall body that the reminder is built from.
     */
    final SlothMsg targetMsg;

    final SlothMsg prevMsg;

    /**
     * Adapter index checked against the last item to decide how prevMsg is deleted.
     */
    final int position;


    RecallResultCallback ( ImChatActivity chatActivity, SlothMsg targetMsg,
                           SlothMsg prevMsg, int position )
    {
        this.chatActivity = chatActivity;
        this.targetMsg = targetMsg;
        this.prevMsg = prevMsg;
        this.position = position;
    }


    @Override
    public void onMsgFinished ( int requestType, long result, String msgId,
                                String data )
    {
        // endsWith rather than equals: the callback's msgId only needs to match the tail of the
        // stored unique id.
        if ( requestType == 9060 && result == 0L
                && targetMsg.getMsgUniqueId ().endsWith ( msgId ) )
        {
            final SlothMsg recallMsg = ( (MsgRecall) targetMsg.gainBody () )
                    .transferToRemindSloth ( targetMsg, true );
            if ( prevMsg != null )
            {
                boolean del = false;
                SlothMsg lastMsg = null;

                // If position is the last index, del is true and the item before it becomes
                // lastMsg: position 9 of 10 items passes item 8, and at position 0 lastMsg stays
                // null.
                if ( position == chatActivity.messageAdapter.getCount ()
                        - 1 )
                {
                    del = true;

                    if ( position > 0 )
                    {
                        lastMsg = chatActivity.messageAdapter
                                .getItem ( position - 1 );
                    }
                }
                // For topic type 1, a config entry keyed by the message's unique id is removed on
                // a worker task, and only if it holds a non-empty value.
                if ( prevMsg.getTopicType ().intValue () == 1 )
                {
                    BitmapUtil.runOnWorker ( new Runnable ()
                    {

                        @Override
                        public void run ()
                        {

                            Configs config = NewActivity.getApp ().gainConfig ();
                            String data = config.getString ( prevMsg
                                    .getMsgUniqueId () );
                            if ( !TextUtils.isEmpty ( data ) )
                            {
                                config.remove ( prevMsg.getMsgUniqueId () );
                            }
                        }
                    } );
                }
                ManagerConversation.getInstance ().deleSlothMsg ( prevMsg,
                        del, lastMsg );
            }

            // Added whether or not prevMsg was null, so a recall without a previous message still
            // shows the reminder.
            ManagerConversation.getInstance ().addSlothMsg ( recallMsg );

            SlothChat.getInstance ().imDbOperaThreadPool
                    .submit ( new Runnable ()
                    {
                        @Override
                        public void run ()
                        {
                            // 更新页面显示: the reminder is stored and announced like a received message.
                            ImDbOpera.getInstance ().insertSlothMsg ( recallMsg );
                            SlothChat.getInstance ().sendBroadCast ( recallMsg.gainSlothMsgBroadCast () );
                        }
                    } );
        }
        else
        {
            // Result 3001 gets its own dialog; every other failure, including a wrong request type
            // or a non-matching id, shows K8.
            if ( result == 3001 )
            {
                DialogUtils.showTitleOkDialog ( chatActivity,
                        R.string.M8 );
            }
            else
            {
                DialogUtils.showTitleOkDialog ( chatActivity,
                        R.string.K8 );
            }
        }
    }
}
