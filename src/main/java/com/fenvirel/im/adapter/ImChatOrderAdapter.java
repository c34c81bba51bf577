/*
 * Banner adapter that renders chat-service orders as cards and wires each card's buttons to order
 * actions. onBindView works out whether the signed-in user is the order's anchor and whether the
 * service finish time has passed. Paired helpers then map status and type to a caption and an
 * action code, and a button is shown only when its caption is non-empty. Action codes either call
 * the server (cancel, modify, appeal, reply to appeal), which on success updates ChatOrderCache
 * and reports back through OrderActionListener, or they forward the order to the listener with
 * codes 1000 to 1004.
 */
package com.fenvirel.im.adapter;

import app.order.dialog.ChatOrderDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenwall.model.ChatOrderModel;
import com.fenvirel.screenwall.order.ChatOrderInfo;
import com.fenvirel.screenwall.order.ChatOrderManager;
import com.fenvirel.screenwall.order.OrderUserInfo;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;
import com.youth.banner.adapter.BannerAdapter;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import app.ui.ViewInflater;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.ChatOrderCache;
import app.util2.ChatTypeResolver;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.TimeFormat;

public class ImChatOrderAdapter extends BannerAdapter<ChatOrderModel, ImChatOrderAdapter.OrderViewHolder> {


    /**
     * Held weakly so the adapter does not keep the activity alive; binding and the caption helpers
     * read strings from it directly, so they expect it to still be reachable.
     */
    private WeakReference activityRef;

    /**
     * Created on the first start action and reused afterwards, rebound to the current order each
     * time; OrderSignalCallback dismisses it once the start signal returns.
     */
    ChatOrderDialog orderDialog;
    /**
     * Receives 2 after a cancel, modify or appeal reply succeeds, 3 after an appeal succeeds, and
     * 1000 to 1004 with the order when the action button forwards it.
     */
    OrderActionListener listener;

    /**
     * Gets a result code plus the order; the order is null for the server-result codes 2 and 3.
     */
    public interface OrderActionListener {
        void onAction(int code, ChatOrderModel model);
    }

    public ImChatOrderAdapter(Activity activity, List<ChatOrderModel> beans, OrderActionListener listener) {
        super(beans);
        this.listener = listener;
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public OrderViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(ViewInflater.inflate(parent, R.layout.item_chat_order));
    }


    /**
     * Looks up every card view once per created holder so that binding only sets values.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView typeLabel;
        public TextView nicknameText;
        public WebImageView avatarImage;
        public TextView priceText;
        public TextView timeText;
        public TextView statusText;
        public TextView actionButton;
        public TextView detailButton;
        public TextView secondaryButton;

        public OrderViewHolder(View itemView) {
            super(itemView);
            typeLabel = (TextView) itemView.findViewById(R.id.chat_order_type);
            nicknameText = (TextView) itemView.findViewById(R.id.chat_order_nickname);
            avatarImage = (WebImageView) itemView.findViewById(R.id.chat_order_avatar);
            // Caps the decoded avatar at 60dp in pixels, matching a small thumbnail.
            avatarImage.setMaxBitmapSize(BitmapUtil.dpToPx(60));
            priceText = (TextView) itemView.findViewById(R.id.chat_order_price);
            timeText = (TextView) itemView.findViewById(R.id.chat_order_time);
            statusText = (TextView) itemView.findViewById(R.id.chat_order_status);
            actionButton = (TextView) itemView.findViewById(R.id.chat_order_action);
            detailButton = (TextView) itemView.findViewById(R.id.chat_order_detail);
            secondaryButton = (TextView) itemView.findViewById(R.id.chat_order_secondary);
        }
    }


    /**
     * Caption for the main action button. Status 1 gives the start caption; status 2 picks a
     * per-type caption for types 1 to 6, and for any other type only the non-anchor side gets the
     * appeal caption; status 3 gives the appeal caption to the non-anchor side only. Every other
     * status returns an empty string, which hides the button, so this method must agree case by
     * case with getStatusAction.
     */
    private String getStatusText(int status, int type, boolean isComeUser) {
        String btnText = "";
        switch (status) {
            case 1:
                btnText = ((Activity) activityRef.get()).getString(R.string.chat_order_action_start);
                break;
            case 2:
                if (type == 1) {
                    btnText = ((Activity) activityRef.get()).getString(R.string.chat_order_action_type_1);
                } else if (type == 2) {
                    btnText = ((Activity) activityRef.get()).getString(R.string.chat_order_action_type_2);
                } else if (type == 3) {
                    btnText = ((Activity) activityRef.get()).getString(R.string.chat_order_action_type_3);
                } else if (type == 4) {
                    btnText = ((Activity) activityRef.get()).getString(R.string.chat_order_action_type_4);
                } else if (type == 5) {
                    btnText = ((Activity) activityRef.get()).getString(R.string.chat_order_action_type_5);
                } else if (type == 6) {
                    btnText = ((Activity) activityRef.get()).getString(R.string.chat_order_action_type_6);
                } else {
                    if (!isComeUser) {
                        btnText = ((Activity) activityRef.get()).getString(R.string.chat_order_action_appeal);
                    }
                }
                break;
            case 3:
                if (!isComeUser) {
                    btnText = ((Activity) activityRef.get()).getString(R.string.chat_order_action_appeal);
                }
                break;
        }
        return btnText;
    }

    /**
     * 按钮事件分配说明
     * <br>    	0：无操作
     * <br>		1：发送开始信号并显示订单弹窗
     * <br>		2/3/4/7/8/9：回调监听(1000/1001/1002/1003/1004/1003)
     * <br>		5：回复申诉
     * <br>		6：申诉订单
     */
    private int getStatusAction(int status, int type, boolean isComeUser) {
        // Example: status 2 with type 4 gives 7, which onBindView forwards as 1003; status 2 with
        // type 9 gives 6 (appeal) for the customer but 0 for the anchor, whose caption is also
        // empty, so no button shows.
        int action = 0;
        switch (status) {
            case 1:
                action = 1;
                break;
            case 2:
                if (type == 1) {
                    action = 2;
                } else if (type == 2) {
                    action = 3;
                } else if (type == 3) {
                    action = 4;
                } else if (type == 4) {
                    action = 7;
                } else if (type == 5) {
                    action = 8;
                } else if (type == 6) {
                    action = 9;
                } else if (!isComeUser) {
                    action = 6;
                } else {
                    action = 0;//无操作
                }
                break;
            case 3:
                if (!isComeUser) {
                    action = 6;
                }
                break;
        }

        return action;
    }

    /**
     * Caption for the secondary button: cancel for status 1, modify for status 2 only when the
     * current user is not the anchor, and empty otherwise. Each case fills at most one of the two
     * strings, so the concatenation returns a single caption or an empty string.
     */
    private String getSecondaryText(int status, boolean isComeUser, boolean isOutTime) {
        String updateTime = "";
        String cancelTime = "";
        switch (status) {
            case 1:
                cancelTime = ((Activity) activityRef.get()).getString(R.string.chat_order_cancel);
                break;
            case 2:
                if (!isComeUser) {
                    updateTime = ((Activity) activityRef.get()).getString(R.string.chat_order_modify);
                }
                break;
            case 3:
                break;
        }

        return cancelTime + updateTime;
    }

    /**
     * <br>		0：无操作
     * <br>		1：取消订单
     * <br>		2：修改订单
     */
    private int getSecondaryAction(int status, boolean isComeUser, boolean isOutTime) {
        // Mirrors getSecondaryText case by case: 1 means cancel with confirmation, 2 means modify,
        // 0 means no action.
        int action = 0;
        switch (status) {
            case 1:
                action = 1;
                break;
            case 2:
                if (!isComeUser) {
                    action = 2;
                }
                break;
            case 3:
                break;
        }

        return action;
    }

    /**
     * Status 2 is split three ways: not yet past the service finish time, or past it with a
     * separate wording for each side of the order. Any status outside 1 to 5 gets the generic
     * label.
     */
    private String getStatusLabel(int status, boolean isComeUser, boolean isOutTime) {
        String label = "";
        switch (status) {
            case 1:
                label = ((Activity) activityRef.get()).getString(R.string.chat_order_status_1);
                break;
            case 2:
                if (isOutTime) {
                    if (isComeUser) {
                        label = ((Activity) activityRef.get()).getString(R.string.chat_order_status_2_expired_anchor);
                    } else {
                        label = ((Activity) activityRef.get()).getString(R.string.chat_order_status_2_expired_user);
                    }
                } else {
                    label = ((Activity) activityRef.get()).getString(R.string.chat_order_status_2);
                }
                break;
            case 3:
                label = ((Activity) activityRef.get()).getString(R.string.chat_order_status_3);
                break;
            case 4:
                label = ((Activity) activityRef.get()).getString(R.string.chat_order_status_4);
                break;
            case 5:
                label = ((Activity) activityRef.get()).getString(R.string.chat_order_status_5);
                break;
            default:
                label = ((Activity) activityRef.get()).getString(R.string.chat_order_status_other);
                break;
        }

        return label;
    }

    /**
     * Opens the order detail screen for the anchor or the consumer side, passing the order as
     * JSON. It returns quietly when the activity is gone, and any exception is printed instead of
     * propagated.
     */
    private void sendOrderMessage(boolean isComeUser, String orderJson) {
        try {
            if (null == activityRef || activityRef.get() == null) {
                return;
            }
            if (isComeUser) {
                ActivityNavigator.openAnchorOrderFlutter((Activity) activityRef.get(), orderJson);
            } else {
                ActivityNavigator.openConsumeOrderFlutter((Activity) activityRef.get(), orderJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改订单
     *
     * @param orderId 订单id
     */
    public void modifyChatOrder(long orderId, OrderActionListener listener) {
        // Asks the server to modify the order with type 2. On success the order is dropped from
        // ChatOrderCache before the listener gets code 2. Failures 8101, 8102 and 8103 show a
        // fixed state-error toast, and any other failure shows the server's message.
        ApiRequest modifyRequest = new ApiRequest("api/account/modify_chat_order");
        modifyRequest.addParam("order", orderId/**长整型，订单ID*/);
        modifyRequest.addParam("type", 2);
        modifyRequest.setResponseClass(ChatOrderModel.class);
        modifyRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                ChatOrderCache.removeOrder(orderId);
                if (listener != null) {
                    listener.onAction(2, null);
                }
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                if (errorCode == 8101 || errorCode == 8102 || errorCode == 8103) {
                    BitmapUtil.showToastResId(R.string.chat_order_state_error);
                } else {
                    BitmapUtil.showToast(errorMessage);
                }
            }
        }).sendRequest(1);
    }

    /**
     * 取消订单
     *
     * @param orderId 订单id
     */
    public void cancelOrder(long orderId, OrderActionListener listener) {
        // Same flow as modifyChatOrder without a type parameter; here only error 8101 maps to the
        // fixed state-error toast.
        ApiRequest cancelRequest = new ApiRequest("api/account/cancel_chat_order");
        cancelRequest.addParam("order", orderId);
        cancelRequest.setResponseClass(ChatOrderModel.class);
        cancelRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                ChatOrderCache.removeOrder(orderId);
                if (listener != null) {
                    listener.onAction(2, null);
                }
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                if (errorCode == 8101) {
                    BitmapUtil.showToastResId(R.string.chat_order_state_error);
                } else {
                    BitmapUtil.showToast(errorMessage);
                }
            }
        }).sendRequest(1);
    }

    /**
     * The new list is applied through BitmapUtil.runOnWorker, the same runner used to show and
     * dismiss the order dialog, rather than directly in this call.
     */
    public void setOrders(List<ChatOrderModel> orders) {
        BitmapUtil.runOnWorker(() -> {
            setDatas(orders);
        });
    }


    /**
     * 回复申诉
     *
     * @param vcoin    申诉费用
     */
    public void replyAppeal(long order_id, int vcoin, OrderActionListener listener) {
        // Shows a confirmation whose message places the appeal fee between a prefix and a suffix
        // string, so a vcoin of 50 reads prefix, then 50, then suffix. Only confirming sends
        // appeal_reply with type 1; success removes the order from the cache, reports code 2 and
        // shows a done toast.
        DialogUtils.showMessageWithTitleDialog((Context) activityRef.get(), ((Activity) activityRef.get()).getString(R.string.chat_order_reply_appeal_title),
                ((Activity) activityRef.get()).getString(R.string.chat_order_reply_appeal_message_prefix) + vcoin + ((Activity) activityRef.get()).getString(R.string.chat_order_reply_appeal_message_suffix),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final ApiRequest request = new ApiRequest("api/account/appeal_reply");
                        request.addParam("order", order_id);
                        request.addParam("type", 1);
                        request.setResponseClass(ChatOrderModel.class);
                        request.setCallback(new ApiRequest.RequestCallback2() {
                            @Override
                            public void requestFinished(ApiRequest request) {
                                ChatOrderCache.removeOrder(order_id);
                                if (listener != null) {
                                    listener.onAction(2, null);
                                }
                                BitmapUtil.showToastResId(R.string.chat_order_reply_appeal_done);
                            }

                            @Override
                            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                                if (errorCode == 8101 || errorCode == 8102 || errorCode == 8103) {
                                    BitmapUtil.showToastResId(R.string.chat_order_state_error);
                                } else {
                                    BitmapUtil.showToast(errorMessage);
                                }
                            }
                        }).sendRequest(1);

                    }
                });
    }

    /**
     * 申诉订单
     */
    public void appealChatOrder(long order_id, OrderActionListener listener) {
        // Sends the appeal with type 2. Unlike the other calls, success reports code 3 first and
        // then updates the cached order's status instead of removing the order.
        ApiRequest request = new ApiRequest("api/account/appeal_chat_order");
        request.addParam("order", order_id);
        request.addParam("type", 2);
        request.setResponseClass(ChatOrderModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                if (listener != null) {
                    listener.onAction(3, null);
                }
                ChatOrderCache.updateOrderStatus(order_id);
                BitmapUtil.showToastResId(R.string.chat_order_appeal_done);
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                if (errorCode == 8101 || errorCode == 8102 || errorCode == 8103) {
                    BitmapUtil.showToastResId(R.string.chat_order_state_error);
                } else {
                    BitmapUtil.showToast(errorMessage);
                }
            }
        }).sendRequest(1);
    }


    @Override
    public void onBindView(OrderViewHolder holder, ChatOrderModel order, int position, int size) {

        // A null order binds nothing, so a recycled holder keeps whatever it showed before.
        if (order == null) {
            return;
        }
        int status = order.getStatus();
        int type = order.getType();

        // 当前用户是否为该订单的主播
        boolean isComeUser = order.getAnchor_uid() == SessionManager.getInstance().getUserId();
        // A finish time of 0 or less means no deadline. The comparison with currentTimeMillis
        // treats the field as epoch milliseconds; for example, a finish time of 1000 and a current
        // time of 2000 mark the order as out of time.
        boolean isOutTime = order.getService_finish() > 0 && System.currentTimeMillis() > order.getService_finish();
        // The other party: the customer when the current user is the anchor, otherwise the anchor.
        long targetUserid = isComeUser ? order.getUser_id() : order.getAnchor_uid();

        holder.typeLabel.setText(ChatTypeResolver.getTypeName(type));
        holder.nicknameText.setText(order.getNickname());
        if (activityRef != null) {
            holder.avatarImage.setRoundCorners(true, ((Activity) activityRef.get()).getResources().getColor(R.color.chat_order_avatar_border));
        }

        holder.avatarImage.setImageUrl(order.getAvatar());
        // Opens the other party's host page, passing 1 when the current user is the customer and 0
        // when the current user is the anchor; it stops if the activity is gone.
        holder.avatarImage.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                if (null == activityRef || activityRef.get() == null) {
                    return;
                }

                if (!isComeUser) {
                    ActivityNavigator.openHostFlutterWithType((Activity) activityRef.get(), targetUserid, order.getNickname(), order.getAvatar(), 1);
                } else {
                    ActivityNavigator.openHostFlutterWithType((Activity) activityRef.get(), targetUserid, order.getNickname(), order.getAvatar(), 0);
                }
            }
        });

        // For example, a price of 30 and a duration of 60 become 30, then the price unit, then a
        // slash, then 60 and the duration unit.
        String priceText = order.getPrice() + ((Activity) activityRef.get()).getString(R.string.chat_order_price_unit) + "/" + order.getDuration() + ((Activity) activityRef.get()).getString(R.string.chat_order_duration_unit);
        holder.priceText.setText(priceText);

        // The label and the formatted order time are joined by a full-width colon and a space.
        String timeText = ((Activity) activityRef.get()).getString(R.string.chat_order_time_label) + "： " + TimeFormat.formatSmartTime(new Date(order.getTime()));
        holder.timeText.setText(timeText);
        holder.statusText.setText(getStatusLabel(status, isComeUser, isOutTime));

        // Caption and action are computed together, and the click lambda captures the action, so a
        // click acts on the status seen at bind time.
        final String statusText = getStatusText(status, type, isComeUser);
        final int statusAction = getStatusAction(status, type, isComeUser);
        if (CommonUtils.isNotEmptyText(statusText)) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText(statusText);
            holder.actionButton.setOnClickListener(view -> {
                switch (statusAction) {
                    case 0:
                        break;
                    // Copies the order's identity, price, duration, type and time into a
                    // ChatOrderInfo and sends it as JSON with the start signal to the other party.
                    // The same info, with the other party's id, avatar and nickname, then fills
                    // the reused dialog. The dialog cannot be dismissed by an outside touch, and
                    // its third button does nothing, so it closes through OrderSignalCallback or
                    // its own buttons.
                    case 1:
                        ChatOrderInfo orderInfo = new ChatOrderInfo();
                        orderInfo.setId(order.getId());
                        orderInfo.setOrder_id(order.getOrder_id());
                        orderInfo.setPrice(order.getPrice());
                        orderInfo.setDuration(order.getDuration());
                        orderInfo.setType(order.getType());
                        orderInfo.setTime(order.getTime());
                        ChatOrderManager.sendChatOrderStartSignal(isComeUser ? order.getUser_id() : order.getAnchor_uid(), isComeUser, JSON.toJSONString(orderInfo), new OrderSignalCallback(ImChatOrderAdapter.this));
                        OrderUserInfo userInfo = new OrderUserInfo();
                        userInfo.setUser_id(isComeUser ? order.getUser_id() : order.getAnchor_uid());
                        userInfo.setAvatar(order.getAvatar());
                        userInfo.setNickname(order.getNickname());
                        BitmapUtil.runOnWorker(() -> {
                            if (null == activityRef || activityRef.get() == null) {
                                return;
                            }
                            if (orderDialog == null) {
                                orderDialog = new ChatOrderDialog((Context) activityRef.get(), 2);
                            }
                            orderDialog.bindOrder(isComeUser, orderInfo, userInfo);
                            orderDialog.setThirdListener(new EmptyClickListener(ImChatOrderAdapter.this));
                            orderDialog.setCanceledOnTouchOutside(false);
                            orderDialog.show();
                        });
                        break;
                    case 2:
                        if (listener != null) {
                            listener.onAction(1000, order);
                        }
                        break;
                    case 3:
                        if (listener != null) {
                            listener.onAction(1001, order);
                        }
                        break;
                    case 4:
                        if (listener != null) {
                            listener.onAction(1002, order);
                        }
                        break;
                    case 5: // 回复申诉
                        replyAppeal(order.getId(), order.getAppeal_vcoin(), listener);
                        break;
                    case 6: // 申诉订单
                        appealChatOrder(order.getId(), listener);
                        break;
                    // Action codes 7 and 9 (types 4 and 6) both forward the order as 1003.
                    case 7:
                    case 9:
                        if (listener != null) {
                            listener.onAction(1003, order);
                        }
                        break;
                    case 8:
                        if (listener != null) {
                            listener.onAction(1004, order);
                        }
                        break;
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so card layouts stay aligned.
            holder.actionButton.setVisibility(View.INVISIBLE);
        }

        holder.detailButton.setText(R.string.chat_order_detail);
        // The detail button is wired on every bind and serializes the whole order model, not the
        // smaller ChatOrderInfo.
        holder.detailButton.setOnClickListener(view -> sendOrderMessage(isComeUser, JSON.toJSONString(order)));

        final String secondaryText = getSecondaryText(status, isComeUser, isOutTime);
        final int secondaryAction = getSecondaryAction(status, isComeUser, isOutTime);
        if (CommonUtils.isNotEmptyText(secondaryText)) {
            holder.secondaryButton.setVisibility(View.VISIBLE);
            holder.secondaryButton.setText(secondaryText);
            holder.secondaryButton.setOnClickListener((view) -> {
                switch (secondaryAction) {
                    case 1: {
                        // Cancelling needs confirmation; CancelClickListener then calls
                        // cancelOrder with the adapter's own listener field.
                        DialogUtils.showMessageDialog((Context) activityRef.get(), R.string.chat_order_cancel_title, R.string.chat_order_cancel_message,new CancelClickListener(ImChatOrderAdapter.this,order));
                    }
                    break;
                    case 2:
                        modifyChatOrder(order.getId(), listener);
                        break;
                    default:
                        break;
                }
            });
        } else {
            holder.secondaryButton.setVisibility(View.INVISIBLE);
        }
    }


}
