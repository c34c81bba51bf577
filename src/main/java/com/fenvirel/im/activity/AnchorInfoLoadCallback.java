/*
 * Handles the anchor-info result of a refresh started by LoadAnchorInfoTask, reaching
 * ImChatActivity through that task's RuleAdapterListener. On success it stores the model,
 * schedules DelayedRefreshTask after 1200 ms and loads the contact for the conversation id. It
 * then brings the contact's reserve1 and the conversation's reserve2 in line with the anchor type,
 * saving them on the IM database pool, and finally calls refreshAnchorCard. Unlike
 * AnchorInfoCallback, it sets no AI, coin or anchor-mode fields.
 */
package com.fenvirel.im.activity;

import app.util2.Logger;

import com.alibaba.fastjson.JSON;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.table.Contact;
import com.fenvirel.screenwall.model.SSAnchorInfoModel;

import app.util2.AnchorInfoCache;
import app.util2.BitmapUtil;

class AnchorInfoLoadCallback implements AnchorInfoCache.AnchorInfoListener
{
    /**
     * The only path to the activity, through loadTask.listener.chatActivity.
     */
    final LoadAnchorInfoTask loadTask;


    AnchorInfoLoadCallback ( LoadAnchorInfoTask loadTask )
    {
        this.loadTask = loadTask;
    }


    @Override
    public void onResult ( boolean result, SSAnchorInfoModel model )
    {
        Logger.log ( "sloth,  rconversation.getReserve2: "
                + loadTask.listener.chatActivity.conversation
                        .getReserve2 ()
                + " onAnchorInfo:  "
                + result
                + "   model: " + JSON.toJSONString ( model ) );

        if ( result )
        {
            // Stored before any null check, so a null model clears anchorInfo.
            loadTask.listener.chatActivity.anchorInfo = model;

            BitmapUtil.postToMainDelayed ( new DelayedRefreshTask ( this ),
                    1200 );
            // The contact is looked up here rather than passed in; when it is null, both sync
            // branches are skipped but the anchor card is still refreshed.
            Contact contact = ManagerContact.getInstance ()
                    .loadOneContact (  loadTask.listener.chatActivity.conversationId );

            if ( loadTask.listener.chatActivity.anchorInfo != null
                    && contact != null
                    && loadTask.listener.chatActivity.anchorInfo
                            .getAnchorType () > 0 )
            {
                // Writes only on a mismatch: for example, a stored reserve2 of 1 and an anchor
                // type of 2 set both fields to 2.
                if ( loadTask.listener.chatActivity.conversation.getReserve2 ()
                        .intValue () != loadTask.listener.chatActivity.anchorInfo
                                .getAnchorType () )
                {
                    loadTask.listener.chatActivity.conversation.setReserve2 (
                             loadTask.listener.chatActivity.anchorInfo
                                    .getAnchorType () );
                    contact.setReserve1 (
                             loadTask.listener.chatActivity.anchorInfo
                                    .getAnchorType () );
                    // 更新会话和好友用户的主播状态
                    SlothChat.getInstance ().imDbOperaThreadPool
                            .submit ( () ->
                            {
                                ImDbOpera.getInstance ()
                                        .updateFriend ( contact );
                                ImDbOpera.getInstance ()
                                        .updateConv (  loadTask.listener.chatActivity.conversation );

                            } );
                }
            }
            else if ( loadTask.listener.chatActivity.anchorInfo != null
                    && contact != null
                    &&  loadTask.listener.chatActivity.anchorInfo
                            .getAnchorType () == 0
                    && ( contact.getReserve1 () >= 0
                            || loadTask.listener.chatActivity.conversation
                                    .getReserve2 ()
                                    .intValue () >= 0 ) )
            {

                // Type 0 with either stored value at 0 or more resets both to 0; for example,
                // contact -1 and conversation 2 become 0 and 0.
                contact.setReserve1 ( 0 );
                 loadTask.listener.chatActivity.conversation
                        .setReserve2 ( 0 );

                // The lambda reads the activity's conversation field when it runs on the pool, not
                // when it is submitted.
                SlothChat.getInstance ().imDbOperaThreadPool
                        .submit ( () ->
                        {
                            ImDbOpera.getInstance ().updateFriend ( contact );
                            ImDbOpera.getInstance ()
                                    .updateConv (  loadTask.listener.chatActivity.conversation );

                        } );
            }
            // Called for every successful result, even when no contact was found.
            loadTask.listener.chatActivity.refreshAnchorCard ();
        }
    }
}
