/*
 * Handles the anchor-info lookup result for a one-to-one chat. On success it stores the model on
 * ImChatActivity and derives the activity's AI, anchor, coin-reward and coin-amount fields from
 * it. It schedules AnchorInfoRefreshTask 1200 ms later and keeps the contact's reserve1 and the
 * conversation's reserve2 in step with the anchor type, saving both on the IM database pool when
 * they change. It then calls refreshAnchorCard; a result of false changes nothing.
 */
package com.fenvirel.im.activity;

import app.util2.Logger;

import com.alibaba.fastjson.JSON;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.table.Contact;
import com.fenvirel.screenwall.model.SSAnchorInfoModel;

import app.util2.AnchorInfoCache;
import app.util2.BitmapUtil;
import app.util2.CoinMessageCache;

class AnchorInfoCallback implements AnchorInfoCache.AnchorInfoListener
{
    final ImChatActivity chatActivity;

    /**
     * Contact whose reserve1 mirrors the anchor type; it is changed here and written back through
     * updateFriend.
     */
    final Contact contact;


    AnchorInfoCallback ( ImChatActivity chatActivity, Contact contact )
    {
        this.chatActivity = chatActivity;
        this.contact = contact;
    }


    @Override
    public void onResult ( boolean result, SSAnchorInfoModel model )
    {
        Logger.log ( "sloth,  rconversation.getReserve2: "
                + chatActivity.conversation.getReserve2 () + " onAnchorInfo:  "
                + result + "   model: " + JSON.toJSONString ( model ) );


        if ( result )
        {
            // Assigned before the null check, so a successful result with a null model clears any
            // earlier anchorInfo and skips every flag update below.
            chatActivity.anchorInfo = model;

            if ( chatActivity.anchorInfo != null )
            {
                // Only user type 3 sets isAiChat, which also schedules a delayed status refresh.
                chatActivity.isAiChat = chatActivity.anchorInfo.getUser_type () == 3;
                if ( chatActivity.isAiChat )
                {
                    chatActivity.refreshStatusAfterDelay ();
                }
                // Any positive anchor type counts as an anchor: type 2 sets isAnchor and
                // anchorMode, while type 0 clears isAnchor but leaves anchorMode as it was.
                chatActivity.isAnchor = chatActivity.anchorInfo
                        .getAnchorType () > 0;
                // Built from the cached pending count, the anchor type and the fc switch; when
                // true, the coin cache is initialised below.
                chatActivity.hasCoinReward = chatActivity.checkChatPermission (
                        CoinMessageCache.pendingCount,
                        chatActivity.anchorInfo.getAnchorType (),
                        chatActivity.anchorInfo.getFcSwitch () );


                if ( chatActivity.isAnchor )
                {
                    chatActivity.anchorMode = true;

                    chatActivity.refreshStatusAfterDelay ();

                }
                // A positive fcPrice wins; a price of 0 or less falls back to
                // CoinMessageCache.defaultLimit.
                if ( chatActivity.anchorInfo.getFcPrice () > 0 )
                {
                    chatActivity.coinAmount = chatActivity.anchorInfo
                            .getFcPrice ();
                }
                else
                {
                    chatActivity.coinAmount = CoinMessageCache.defaultLimit;

                }

                if ( chatActivity.hasCoinReward )
                {
                    CoinMessageCache.initCache ();

                }

            }

            // Posted even for a null model; the task itself skips the update while the adapter or
            // anchorInfo is null.
            BitmapUtil.postToMainDelayed ( new AnchorInfoRefreshTask ( this ),
                    1200 );

            // Anchor case: data is written only when the stored reserve2 differs from the type, so
            // a repeated result with the same type causes no database write.
            if ( chatActivity.anchorInfo != null
                    && chatActivity.anchorInfo.getAnchorType () > 0 )
            {
                if ( chatActivity.conversation.getReserve2 ().intValue () != chatActivity.anchorInfo
                        .getAnchorType () )
                {
                    // Both in-memory records are updated first so that the queued lambda saves the
                    // new values; the lambda reads chatActivity.conversation when it runs.
                    chatActivity.conversation.setReserve2 (
                            chatActivity.anchorInfo.getAnchorType () );
                    contact.setReserve1 (
                            chatActivity.anchorInfo.getAnchorType () );
                    // 更新会话和好友用户的主播状态
                    SlothChat.getInstance ().imDbOperaThreadPool
                            .submit ( () ->
                            {
                                ImDbOpera.getInstance ()
                                        .updateFriend ( contact );
                                ImDbOpera.getInstance ()
                                        .updateConv ( chatActivity.conversation );

                            } );
                }
            }
            else if ( chatActivity.anchorInfo != null
                    && chatActivity.anchorInfo.getAnchorType () == 0
                    && ( contact.getReserve1 () >= 0
                            || chatActivity.conversation.getReserve2 ()
                                    .intValue () >= 0 ) )
            {

                // Non-anchor case: reached when the type is 0 and either stored value is 0 or
                // more, and both are then reset to 0 and saved; a pair of -1 and -1 is left
                // untouched.
                contact.setReserve1 ( 0 );
                chatActivity.conversation.setReserve2 ( 0 );

                SlothChat.getInstance ().imDbOperaThreadPool
                        .submit ( () ->
                        {
                            ImDbOpera.getInstance ().updateFriend ( contact );
                            ImDbOpera.getInstance ()
                                    .updateConv ( chatActivity.conversation );

                        } );
            }
            // Runs for every successful result, including a null model, once the in-memory records
            // are set; the database writes may still be queued.
            chatActivity.refreshAnchorCard ();
        }
    }
}
