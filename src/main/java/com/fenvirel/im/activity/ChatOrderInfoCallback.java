/*
 * Reacts to a chat-order lookup by switching the chat screen between a bottom order banner and the
 * top banner, adjusting the message list's padding to match. A non-empty list shows the bottom
 * banner with an ImChatOrderAdapter, which is created once and reused through setOrders. An empty
 * or null list clears that adapter and hides the bottom banner, bringing back the top banner only
 * when anchorInfo is known. A failed lookup changes nothing.
 */
package com.fenvirel.im.activity;

import android.view.View;

import app.util2.Logger;

import com.fenvirel.im.adapter.ImChatOrderAdapter;
import com.fenvirel.screenwall.model.ChatOrderModel;

import java.util.ArrayList;

import app.util2.BitmapUtil;
import app.util2.ChatOrderCache;

class ChatOrderInfoCallback implements ChatOrderCache.ChatOrderListener
{
    final ImChatActivity chatActivity;


    ChatOrderInfoCallback ( ImChatActivity chatActivity )
    {
        this.chatActivity = chatActivity;
    }


    @Override
    public void onResult ( boolean result,
            ArrayList models )
    {
        BitmapUtil.runOnWorker ( () ->
        {
            Logger.log ( "sloth......refreshChatOrderInfo.....result: "
                    + result + " ....models: " + models );
            if ( !result )
            {
                return;
            }
            if ( models != null && models.size () > 0 )
            {

                // The top banner is hidden only if it was visible, so a GONE top banner stays
                // GONE.
                if ( chatActivity.topBanner.getVisibility () == View.VISIBLE )
                {
                    chatActivity.topBanner.setVisibility ( View.INVISIBLE );
                }
                chatActivity.bottomBanner.setVisibility ( View.VISIBLE );
                // 134 dp of top padding leaves room for a banner and 5 dp sits at the bottom; the
                // same values are used whenever a banner stays shown.
                chatActivity.messageList.setPadding ( 0,
                        BitmapUtil.dpToPx ( 134 ), 0,
                        BitmapUtil.dpToPx ( 5 ) );
                // The adapter and its click listener are built once, so the adapter and
                // orientation 1 are set on the banner a single time; later results only replace
                // the orders.
                if ( chatActivity.orderAdapter == null )
                {
                    chatActivity.orderAdapter = new ImChatOrderAdapter (
                            chatActivity, models,
                            new ChatOrderClickListener ( this ) );
                    chatActivity.bottomBanner
                            .setAdapter ( chatActivity.orderAdapter )
                            .setOrientation ( 1 );
                }
                else
                {
                    chatActivity.orderAdapter.setOrders ( models );
                }
            }
            else
            {
                // Empty list while the bottom banner stands in for the top one: the orders are
                // cleared, and the banners swap back only when anchorInfo is non-null; otherwise
                // visibility is left as it is.
                if ( chatActivity.bottomBanner.getVisibility () == View.VISIBLE
                        && chatActivity.topBanner
                                .getVisibility () == View.INVISIBLE )
                {
                    if ( chatActivity.orderAdapter != null )
                    {
                        chatActivity.orderAdapter.setOrders ( null );
                    }
                    if ( chatActivity.anchorInfo != null )
                    {
                        chatActivity.messageList.setPadding ( 0,
                                BitmapUtil.dpToPx ( 134 ), 0,
                                BitmapUtil.dpToPx ( 5 ) );
                        chatActivity.bottomBanner
                                .setVisibility ( View.INVISIBLE );
                        chatActivity.topBanner.setVisibility ( View.VISIBLE );
                    }
                }
                else
                {
                    if ( chatActivity.orderAdapter != null )
                    {
                        chatActivity.orderAdapter.setOrders ( null );
                    }
                    chatActivity.bottomBanner
                            .setVisibility ( View.INVISIBLE );
                    // Padding follows what stays visible: 134 dp under a visible top banner,
                    // otherwise 50 dp in stranger mode and 0 dp if not; a GONE top banner in
                    // stranger mode gives 50 dp.
                    chatActivity.messageList.setPadding ( 0, BitmapUtil
                            .dpToPx ( chatActivity.topBanner
                                    .getVisibility () == View.VISIBLE
                                            ? 134
                                            : ( chatActivity.strangerMode
                                                    ? 50
                                                    : 0 ) ),
                            0, BitmapUtil.dpToPx ( 5 ) );
                }
            }
        } );
    }

}
