/*
 * Renders one banner page per chat charge rule for a single anchor: the profile area (avatar,
 * gender styling, age, name, description, location and at most one tag), then a price and an
 * action button whose behavior depends on the rule type. Type 0 sends an encrypted bid request
 * that starts a screen-wall call. Types 8, 9 and 10 confirm the price in a dialog, then request a
 * timed chat whose reply SynchRequestCallback turns into startChargedVoiceCall,
 * startChargedVideoCall or startVoiceChat. Every other type opens a duration picker and pays an
 * order, reporting it through ChatOrderListener. The hosting activity is read through a weak
 * reference on each action, and anchorInfo and activityRef are shared with SynchRequestCallback.
 */
package com.fenvirel.im.adapter;

import app.common.DeviceCapabilityChecker;
import app.util2.Logger;

import app.crypto.AesCipher;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.base.AppConfig;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.chat.VoicePlayer;
import com.fenvirel.im.videocall.CallActivity;
import com.fenvirel.im.videocall.VoiceCallActivity;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.screenwall.model.ChatOrderModel;
import com.fenvirel.screenwall.model.ChatRuleModel;
import com.fenvirel.screenwall.model.SSAnchorInfoModel;
import com.fenvirel.screenwall.model.SSWallRuleModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;
import com.youth.banner.adapter.BannerAdapter;

import app.dialog.MessageDialog2;

import app.screenshare.ScreenWallChargeManager;

import app.ui.ViewInflater;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.ChatOrderCache;
import app.util2.ChatTypeResolver;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.ToastUtils;

import app.permission.PermissionInterceptor;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

/**
 * Every page shows the same anchorInfo; only the ChatRuleModel differs from page to page.
 */
public class ImChatRuleAdapter extends BannerAdapter<ChatRuleModel, ImChatRuleAdapter.ChatRuleViewHolder> {
    /**
     * Receives paid orders and card taps; may be null, and each use checks for that.
     */
    private ChatOrderListener chatOrderListener;
    /**
     * Package-private so SynchRequestCallback can read it; when null, onBindView leaves the page
     * unbound.
     */
    SSAnchorInfoModel anchorInfo;
    /**
     * The start methods below refuse with a toast when this is zero or negative.
     */
    private long conversationId;
    /**
     * Package-private for SynchRequestCallback; get() returns null once the activity has been
     * collected, so each use reads it again instead of caching the activity.
     */
    WeakReference activityRef;
    /**
     * Horizontal padding for the location and tag chips; computed once, when the class is loaded.
     */
    private static int smallPaddingPx = BitmapUtil.dpToPx(6);
    /**
     * Horizontal padding for the tags container.
     */
    private static int largePaddingPx = BitmapUtil.dpToPx(7);
    /**
     * Fallback descriptions for an anchor without one, picked by the current time modulo the array
     * length.
     */
    public static int[] descriptionTexts = {R.string.f1, R.string.q1, R.string.s1};
    /**
     * A single adapter-wide flag, not one per page; it is flipped on each tap on the voice area
     * and cleared when playback ends.
     */
    private boolean isVoicePlaying = false;

    /**
     * chargeRule becomes the page list of BannerAdapter, one page per rule.
     */
    public ImChatRuleAdapter(Activity activity, long conversationId, List chargeRule, SSAnchorInfoModel anchorInfo, ChatOrderListener chatOrderListener) {
        super(chargeRule);
        this.chatOrderListener = chatOrderListener;
        this.anchorInfo = anchorInfo;
        this.conversationId = conversationId;
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public ChatRuleViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Each page inflates its own card layout and wraps it in a holder that caches the child
        // views.
        View innerView = ViewInflater.inflate(parent, R.layout.C3);
        return new ChatRuleViewHolder(innerView);
    }

    @Override
    public void onBindView(ChatRuleViewHolder holder, ChatRuleModel model, int position, int pageCount) {
        if (anchorInfo != null && model != null) {
            if (activityRef != null && activityRef.get() != null) {
                // The corner color needs the activity's resources, so the rounding is skipped when
                // the activity is gone.
                holder.avatarView.setRoundCorners(true, ((Activity) activityRef.get()).getResources().getColor(R.color.D));
            }

            holder.avatarView.setImageUrl(anchorInfo.getPortrait());
            holder.avatarView.setOnClickListener(new OnNoMultiClickListener() {
                @Override
                public void onNoMultiClick(View v) {
                    // The tap can arrive after the activity is gone, so the reference is checked
                    // again here rather than at bind time.
                    if (ImChatRuleAdapter.this.activityRef == null || ImChatRuleAdapter.this.activityRef.get() == null) {
                        return;
                    }
                    // Opens the anchor's profile page with the anchor's id, name and portrait,
                    // passing type 1.
                    ActivityNavigator.openHostFlutterWithType(((Activity) ImChatRuleAdapter.this.activityRef.get()), ImChatRuleAdapter.this.anchorInfo.getUserId(), ImChatRuleAdapter.this.anchorInfo.getUserName(), ImChatRuleAdapter.this.anchorInfo.getPortrait(), 1);
                }
            });

            // Gender 1 and every other value swap the same two backgrounds between the container,
            // the location chip and the tag chip, and each branch uses its own gender icon.
            if (anchorInfo.getGender() == 1) {
                holder.tagsLayout.setBackgroundResource(R.drawable.m2);
                holder.tagsLayout.setPadding(largePaddingPx, 0, largePaddingPx, 0);
                holder.genderIcon.setImageResource(R.drawable.q0);
                holder.locationView.setBackgroundResource(R.drawable.r2);
                holder.locationView.setPadding(smallPaddingPx, 0, smallPaddingPx, 0);
                holder.tagView.setBackgroundResource(R.drawable.m2);
                holder.tagView.setPadding(smallPaddingPx, 0, smallPaddingPx, 0);
            } else {
                holder.tagsLayout.setBackgroundResource(R.drawable.r2);
                holder.tagsLayout.setPadding(largePaddingPx, 0, largePaddingPx, 0);
                holder.genderIcon.setImageResource(R.drawable.o0);
                holder.locationView.setBackgroundResource(R.drawable.m2);
                holder.locationView.setPadding(smallPaddingPx, 0, smallPaddingPx, 0);
                holder.tagView.setBackgroundResource(R.drawable.r2);
                holder.tagView.setPadding(smallPaddingPx, 0, smallPaddingPx, 0);
            }

            // An age of zero or less hides the age view instead of showing "0".
            if (anchorInfo.getAge() <= 0) {
                holder.ageView.setVisibility(View.GONE);
            } else {
                holder.ageView.setText(anchorInfo.getAge() + "");
            }

            holder.nameView.setText(anchorInfo.getUserName());

            //设置描述文本
            if (CommonUtils.isNotEmptyText(anchorInfo.getDescription())) {
                holder.descriptionView.setText(anchorInfo.getDescription());
            } else {
                // Example: a millisecond time of ...302 gives 302 % 3 = 2, so the third entry,
                // R.string.s1, is shown.
                holder.descriptionView.setText(descriptionTexts[(int) (System.currentTimeMillis() % descriptionTexts.length)]);
            }

            //设置地址文本
            boolean hasSpace = true;
            int locationLen = 0;
            if (!CommonUtils.isNotEmptyText(anchorInfo.getLocation())) {
                holder.locationView.setVisibility(View.GONE);
            } else {
                holder.locationView.setText(anchorInfo.getLocation());
                locationLen = anchorInfo.getLocation().length();
                // A location longer than 6 characters leaves no room for a tag, so the tag chip is
                // hidden below.
                hasSpace = locationLen > 6 ? false : true;
            }

            //设置标签文本
            int tag1Len, tag2Len, tag3Len;
            // The tag shown is the first one that is 1 to 4 characters long and fits a combined
            // budget of 7 with the location. Example: with location "Paris" (5), tag1 "music" (5)
            // fails, and tag2 "ok" (2) gives 7, so it is shown. If none fits, a tag1 longer than 4
            // is cut to 4 characters when the location is 3 or shorter. For example, with no
            // location, tag1 "travelling" shows "trav". Otherwise the chip is hidden.
            if (!CommonUtils.isNotEmptyText(anchorInfo.getTag1()) || !hasSpace) {
                holder.tagView.setVisibility(View.GONE);
            } else {
                tag1Len = CommonUtils.isNotEmptyText(anchorInfo.getTag1()) ? anchorInfo.getTag1().length() : 0;
                tag2Len = CommonUtils.isNotEmptyText(anchorInfo.getTag2()) ? anchorInfo.getTag2().length() : 0;
                tag3Len = CommonUtils.isNotEmptyText(anchorInfo.getTag3()) ? anchorInfo.getTag3().length() : 0;

                if (tag1Len > 0 && tag1Len <= 4 && locationLen + tag1Len <= 7)
                    holder.tagView.setText(anchorInfo.getTag1());
                else if (tag2Len > 0 && tag2Len <= 4 && tag2Len + locationLen <= 7)
                    holder.tagView.setText(anchorInfo.getTag2());
                else if (tag3Len > 0 && tag3Len <= 4 && tag3Len + locationLen <= 7)
                    holder.tagView.setText(anchorInfo.getTag3());
                else if (tag1Len > 4 && (4 + locationLen <= 7))
                    holder.tagView.setText(anchorInfo.getTag1().substring(0, 4));
                else
                    holder.tagView.setVisibility(View.GONE);
            }

            //设置按钮事件
            if (model.type == 0) {
                // Type 0: R.string.mn is shown unless the price is positive, in which case the
                // number is followed by the R.string.xn unit.
                String rulePrice = ((Activity) activityRef.get()).getString(R.string.mn);
                if (model.price > 0) {
                    rulePrice = model.price + ((Activity) activityRef.get()).getString(R.string.xn);
                }
                holder.typeLabelView.setText(R.string.En);
                holder.actionView.setText(R.string.Nm);
                holder.priceView.setText(rulePrice);

                holder.actionView.setOnClickListener(new OnNoMultiClickListener() {
                    @Override
                    public void onNoMultiClick(View v) {
                        if (ImChatRuleAdapter.this.anchorInfo != null && ImChatRuleAdapter.this.anchorInfo.getUserId() != 0) {
                            AnalyticsUtils.trackEvent("im_chat_anchor_synch");
                            // synch_type is 3 for a positive price and 4 for zero or less, and the
                            // price is passed as is.
                            ImChatRuleAdapter.this.requestChatBid(ImChatRuleAdapter.this.anchorInfo.getUserId(),
                                    model.price > 0 ? 3 : 4, model.price);
                        }
                    }
                });
            } else if (model.type == 8) {
                holder.actionView.setText(R.string.Ln);
                String rulePrice = ((Activity) activityRef.get()).getString(R.string.rl);
                if (model.price > 0) {
                    rulePrice = model.price + ((Activity) activityRef.get()).getString(R.string.xn);
                }
                holder.typeLabelView.setText(R.string.Bl);
                holder.priceView.setText(rulePrice);

                holder.actionView.setOnClickListener(new OnNoMultiClickListener() {
                    @Override
                    public void onNoMultiClick(View v) {
                        // Without an anchor user id no request is sent.
                        if (ImChatRuleAdapter.this.anchorInfo == null || ImChatRuleAdapter.this.anchorInfo.getUserId() == 0) {
                            return;
                        }

                        // The confirmation string takes model.price through String.format.
                        String text = String.format(((Activity) activityRef.get()).getString(R.string.ms), model.price);
                        DialogUtils.showSimpleDialog(((Context) activityRef.get()), text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsUtils.trackEvent("im_chat_anchor_voice");
                                ImChatRuleAdapter.this.requestChatByTime(ImChatRuleAdapter.this.anchorInfo.getUserId(), 8, model.price);
                            }
                        });
                    }
                });
            } else if (model.type == 9) {
                holder.actionView.setText(R.string.Kl);
                String rulePrice = ((Activity) activityRef.get()).getString(R.string.rl);
                if (model.price > 0) {
                    rulePrice = model.price + ((Activity) activityRef.get()).getString(R.string.xn);
                }
                holder.typeLabelView.setText(R.string.Ul);
                holder.priceView.setText(rulePrice);
                holder.actionView.setOnClickListener(new OnNoMultiClickListener() {
                    @Override
                    public void onNoMultiClick(View v) {
                        if (ImChatRuleAdapter.this.anchorInfo == null || ImChatRuleAdapter.this.anchorInfo.getUserId() == 0) {
                            return;
                        }

                        String text = String.format(((Activity) activityRef.get()).getString(R.string.kr), model.price);
                        DialogUtils.showSimpleDialog(((Context) activityRef.get()), text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsUtils.trackEvent("im_chat_anchor_video");
                                ImChatRuleAdapter.this.requestChatByTime(ImChatRuleAdapter.this.anchorInfo.getUserId(), 9, model.price);
                            }
                        });
                    }
                });
            } else if (model.type == 10) {
                holder.actionView.setText(R.string.dm);
                String rulePrice = ((Activity) activityRef.get()).getString(R.string.rl);
                if (model.price > 0) {
                    rulePrice = model.price + ((Activity) activityRef.get()).getString(R.string.xn);
                }
                holder.typeLabelView.setText(R.string.om);
                holder.priceView.setText(rulePrice);
                holder.actionView.setOnClickListener(new OnNoMultiClickListener() {
                    @Override
                    public void onNoMultiClick(View v) {
                        if (ImChatRuleAdapter.this.anchorInfo == null || ImChatRuleAdapter.this.anchorInfo.getUserId() == 0) {
                            return;
                        }

                        String text = String.format(((Activity) activityRef.get()).getString(R.string.h4), model.price);
                        DialogUtils.showSimpleDialog(((Context) activityRef.get()), text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsUtils.trackEvent("im_chat_anchor_cinema");
                                ImChatRuleAdapter.this.requestChatByTime(ImChatRuleAdapter.this.anchorInfo.getUserId(), 10, model.price);
                            }
                        });
                    }
                });
            } else {
                // Other types show "price unit / duration unit", for example "30 (tm) / 10 (um)".
                String rulePrice = model.getPrice() + ((Activity) activityRef.get()).getString(R.string.tm) + "/" + model.getDuration() + ((Activity) activityRef.get()).getString(R.string.um);
                holder.priceView.setText(rulePrice);
                holder.actionView.setText(R.string.vm);

                holder.actionView.setOnClickListener(new OnNoMultiClickListener() {
                    @Override
                    public void onNoMultiClick(View v) {
                        // Values are copied into locals so the dialog closures read one consistent
                        // set.
                        int type = model.type;
                        int price = model.price;
                        int duration = model.duration;

                        String title = ((Activity) activityRef.get()).getString(R.string.wm) + ((Activity) activityRef.get()).getString(ChatTypeResolver.getTypeLabelRes(type));
                        MessageDialog2 dialog = new MessageDialog2(((Context) activityRef.get()));
                        dialog.setTitle(title);
                        // The three options are one, two and three times the base duration. The
                        // message starts with the price for option 1.
                        dialog.setOptionText(1, duration + ((Activity) activityRef.get()).getString(R.string.um));
                        dialog.setOptionText(2, duration * 2 + ((Activity) activityRef.get()).getString(R.string.um));
                        dialog.setOptionText(3, duration * 3 + ((Activity) activityRef.get()).getString(R.string.um));
                        dialog.setMessageWithOption(1, price + ((Activity) activityRef.get()).getString(R.string.tm));
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOptionListener(new MessageDialog2.OnOptionClickListener() {
                            @Override
                            public void onOptionClick(int item) {
                                // Example: with price 30 and option 3, the message becomes 90
                                // followed by the unit.
                                dialog.setMessageView(item * price + ((Activity) activityRef.get()).getString(R.string.tm));
                            }
                        });
                        dialog.setPositiveButtonRes(R.string.ym, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The selected option multiplies both duration and price. With
                                // duration 10, price 30 and option 2, the order is for duration 20
                                // at price 60.
                                int item = dialog.getSelectedOption();
                                payChatOrder(anchorInfo.getUserId(), anchorInfo.getAnchorId(), type, duration * item, price * item, new ChatOrderCallback() {
                                    @Override
                                    public void onResult(boolean success, ChatOrderModel model) {
                                        Logger.log("debug.....onChatOrder: " + success + "....model: " + model + " ...item: " + item);
                                        if (success && model != null) {
                                            // Only a successful order with a model is cached and
                                            // forwarded. The listener always receives 1 as its
                                            // item argument, not the option chosen.
                                            ChatOrderCache.addOrder(model);
                                            if (chatOrderListener != null)
                                                chatOrderListener.onChatOrder(1, model);
                                        }
                                    }
                                });
                            }
                        });
                        dialog.setNegativeButtonRes(R.string.t0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });

                // A non-empty remark replaces the description set earlier in the profile section.
                if (CommonUtils.isNotEmptyText(model.getRemark())) {
                    holder.descriptionView.setText(model.getRemark());
                }

                // Types 1 to 6 get their own label; any other type leaves typeLabelView as it was.
                if (model.type == 1) {
                    holder.typeLabelView.setText(R.string.En);
                } else if (model.type == 2) {
                    holder.typeLabelView.setText(R.string.zm);
                } else if (model.type == 3) {
                    holder.typeLabelView.setText(R.string.Am);
                } else if (model.type == 4) {
                    holder.typeLabelView.setText(R.string.Bm);
                } else if (model.type == 5) {
                    holder.typeLabelView.setText(R.string.Cm);
                } else if (model.type == 6) {
                    holder.typeLabelView.setText(R.string.Dm);
                }
            }

            // The voice area is shown only when the anchor has a voice URL.
            if (CommonUtils.isEmptyText(anchorInfo.getVoiceUrl())) {
                holder.voiceLayout.setVisibility(View.GONE);
            } else {
                holder.voiceLayout.setVisibility(View.VISIBLE);
                holder.voiceLayout.setOnClickListener(new OnNoMultiClickListener() {
                    @Override
                    public void onNoMultiClick(View v) {
                        // Flips the adapter-wide flag and swaps the icon to match before playback
                        // is requested.
                        isVoicePlaying = !isVoicePlaying;
                        holder.voiceIcon.setImageResource(isVoicePlaying ? R.mipmap.m : R.mipmap.l);

                        VoicePlayer.getInstance().playUrlVoice(anchorInfo.getVoiceUrl(), new VoicePlayer.VoiceState() {
                            @Override
                            public void onPlayEnd() {
                                // On playback end, the flag and icon are reset through
                                // BitmapUtil.runOnWorker, since the callback comes from the
                                // player.
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        isVoicePlaying = false;
                                        holder.voiceIcon.setImageResource(R.mipmap.l);
                                    }
                                });
                            }
                        });
                    }
                });
            }

            // Tapping the card asks the listener to refresh. Nothing happens when there is no
            // listener.
            holder.cardLayout.setOnClickListener(new OnNoMultiClickListener() {
                @Override
                public void onNoMultiClick(View v) {
                    if (anchorInfo != null && chatOrderListener != null) {
                        chatOrderListener.onRefresh();
                    }
                }
            });
        }
    }

    /**
     * Reached from SynchRequestCallback for type 10. It checks the activity and conversation, then
     * device support, then the microphone permission. If VideoCallManager is not busy, it opens
     * the cinema invitation for this conversation.
     */
    final void startVoiceChat() {
        if (activityRef.get() == null || conversationId <= 0) {
            ToastUtils.showToastResId(R.string.Em);
            return;
        }

        // An unsupported device gets an OK dialog, and no permission is requested.
        if (!DeviceCapabilityChecker.isSupported((Context) activityRef.get())) {
            DialogUtils.showTitleOkDialog((Context) activityRef.get(), R.string.Gd);
            return;
        }

        XXPermissions.with((Context) activityRef.get()).permission(new String[]{"android.permission.RECORD_AUDIO"})
                .interceptor(new PermissionInterceptor(R.string.I4))
                .request(new OnPermissionCallback() {
                    public void onGranted(List<String> permissions, boolean all) {
                        // A busy call manager gets a toast instead of a new screen, and the event
                        // is tracked in both cases.
                        if (!VideoCallManager.isBusy()) {
                            ActivityNavigator.openCinemaInvitation((Activity) activityRef.get(), conversationId);
                        } else {
                            ToastUtils.showToastResId(R.string.b9);
                        }
                        AnalyticsUtils.trackEvent("im_chat_voice_call");
                    }

                    public void onDenied(List<String> permissions, boolean never) {
                        // A permanent denial opens the permission settings screen; any other
                        // denial just shows a toast.
                        if (never) {
                            XXPermissions.startPermissionActivity((Activity) activityRef.get(), permissions);
                        } else {
                            ToastUtils.showToastResId(R.string.Md);
                        }

                    }
                });
    }

    /**
     * Reached for type 9. It runs the same checks as startVoiceChat, but needs both microphone and
     * camera, and proceeds only when all are granted. Otherwise a toast is shown.
     */
    final void startChargedVideoCall() {
        if (activityRef.get() == null || conversationId <= 0) {
            ToastUtils.showToastResId(R.string.Em);
            return;
        }

        if (!DeviceCapabilityChecker.isSupported((Context) activityRef.get())) {
            DialogUtils.showTitleOkDialog((Context) activityRef.get(), R.string.Gd);
            return;
        }

        // CallActivity receives the conversation id and flags marking this side as the initiator
        // of a charged video call. CHARGERULE and CHARGE_OVERSEA are false.
        XXPermissions.with((Context) activityRef.get()).permission(new String[]{"android.permission.RECORD_AUDIO"}).permission(new String[]{"android.permission.CAMERA"}).interceptor(new PermissionInterceptor(R.string.X4)).request(new OnPermissionCallback() {
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    if (!VideoCallManager.isBusy()) {
                        ((Activity) activityRef.get()).startActivity((new Intent((Context) activityRef.get(), CallActivity.class)).putExtra("com.fenvirel.im.CONVID", conversationId).putExtra("com.fenvirel.im.INITIATOR", true).putExtra("com.fenvirel.im.CHARGE", true).putExtra("com.fenvirel.im.CHARGERULE", false).putExtra("com.fenvirel.im.CHARGE_OVERSEA", false).putExtra("com.fenvirel.im.VIDEO_CALL", true));
                    } else {
                        ToastUtils.showToastResId(R.string.b9);
                    }

                    AnalyticsUtils.trackEvent("im_chat_video_call");
                } else {
                    ToastUtils.showToastResId(R.string.B4);
                }

            }

            public void onDenied(List<String> permissions, boolean never) {
                if (never) {
                    XXPermissions.startPermissionActivity((Activity) activityRef.get(), permissions);
                } else {
                    ToastUtils.showToastResId(R.string.Md);
                }

            }
        });
    }

    /**
     * Reached for type 8. It runs the same checks and needs the microphone only. It opens
     * VoiceCallActivity with the charged-initiator extras and without the video flag.
     */
    final void startChargedVoiceCall() {
        if (activityRef.get() == null || conversationId <= 0) {
            ToastUtils.showToastResId(R.string.Em);
            return;
        }

        if (!DeviceCapabilityChecker.isSupported((Context) activityRef.get())) {
            DialogUtils.showTitleOkDialog((Context) activityRef.get(), R.string.Gd);
            return;
        }

        XXPermissions.with((Context) activityRef.get())
                .permission(new String[]{"android.permission.RECORD_AUDIO"})
                .interceptor(new PermissionInterceptor(R.string.Y4))
                .request(new OnPermissionCallback() {
                    public void onGranted(List<String> permissions, boolean all) {
                        if (!VideoCallManager.isBusy()) {
                            ((Activity) activityRef.get()).startActivity((new Intent((Context) activityRef.get(), VoiceCallActivity.class)).putExtra("com.fenvirel.im.CONVID", conversationId).putExtra("com.fenvirel.im.CHARGE", true).putExtra("com.fenvirel.im.CHARGERULE", false).putExtra("com.fenvirel.im.CHARGE_OVERSEA", false).putExtra("com.fenvirel.im.INITIATOR", true));
                        } else {
                            ToastUtils.showToastResId(R.string.b9);
                        }

                        AnalyticsUtils.trackEvent("im_chat_voice_call");
                    }

                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            XXPermissions.startPermissionActivity((Activity) activityRef.get(), permissions);
                        } else {
                            ToastUtils.showToastResId(R.string.Md);
                        }

                    }
                });
    }

    /**
     * The JSON body is encrypted with AesCipher under AppConfig.baseKeyOne, URL-encoded, and sent
     * as one "param" value. If encryption throws, the trace is printed and the request is still
     * sent without that param.
     */
    private void requestChatBid(long anchorUid, int chargeType, int price) {
        ApiRequest request = new ApiRequest("api/synch/chat_bid2");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("anchor_uid", anchorUid);
        jsonObject.put("synch_type", chargeType);
        jsonObject.put("price", price);

        try {
            String encrypt = AesCipher.encryptJson(jsonObject, AppConfig.baseKeyOne);
            request.addParam("param", URLEncoder.encode(encrypt));
        } catch (Exception e) {
            e.printStackTrace();
        }

        request.setCallback(new ApiRequest.RequestCallback2() {
            public void requestFailed(ApiRequest request, int resultCode, String resultMsg) {
                // Code 8304 opens the charge dialog through BitmapUtil.runOnWorker; any other
                // failure shows the server message as a toast.
                if (resultCode == 8304) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showChargeDialogFromPage(((Activity) activityRef.get()), ((Activity) activityRef.get()).getString(R.string.W0));
                        }
                    });
                } else {
                    BitmapUtil.showToast(resultMsg);
                }
            }

            public void requestFinished(ApiRequest request) {
                // The call starts only with a non-empty history_id, a synch_rule, and a non-null
                // anchorInfo. First the screen-wall charge is registered, then a screen-share call
                // is started toward the anchor.
                if (request.getDataObject() != null) {
                    String historyId = request.getDataObject().getString("history_id");
                    SSWallRuleModel chatRule = request.getDataObject().getObject("synch_rule", SSWallRuleModel.class);
                    if (CommonUtils.isNotEmptyText(historyId) && chatRule != null && ImChatRuleAdapter.this.anchorInfo != null) {
                        ScreenWallChargeManager.getInstance().startCallWithoutUser(historyId, chatRule, false, false);

                        SimpleUser user = new SimpleUser();
                        user.setUserId(ImChatRuleAdapter.this.anchorInfo.getUserId());
                        user.setAvatarUrl(ImChatRuleAdapter.this.anchorInfo.getPortrait());
                        user.setUserName(ImChatRuleAdapter.this.anchorInfo.getUserName());

                        ScreenShareController.getInstance().startCallDefault(user, true, false, 0L);
                    }

                }
            }
        }).sendRequest(1);
    }

    /**
     * Unlike requestChatBid, the parameters are sent in plain form. The reply goes to
     * SynchRequestCallback, which remembers chargeType to choose the call to start.
     */
    private void requestChatByTime(long anchorUid, int chargeType, int chargeAmount) {
        ApiRequest request = new ApiRequest("api/synch/chat_by_time2");
        request.addParam("anchor_uid", anchorUid);
        request.addParam("type", chargeType);
        request.addParam("price", chargeAmount);

        request.setCallback(new SynchRequestCallback(this, chargeType)).sendRequest(1);
    }

    /**
     * The reply is parsed into ChatOrderModel. The callback gets true with the model when one is
     * present, and false with null on an empty reply or any failure. The callback may be null.
     */
    public void payChatOrder(long anchorUid, long anchorId, int type, int duration, int amount, ChatOrderCallback callback) {
        ApiRequest request = new ApiRequest("api/account/pay_chat_order");
        request.addParam("anchor_uid", anchorUid);
        request.addParam("anchor_id", anchorId);
        request.addParam("type", type);
        request.addParam("duration", duration);
        request.addParam("price", amount);

        request.setResponseClass(ChatOrderModel.class);

        request.setCallback(new ApiRequest.RequestCallback2() {
            public void requestFinished(ApiRequest request) {
                if (request.getDataModel() != null) {
                    ChatOrderModel model = (ChatOrderModel) request.getDataModel();
                    if (callback != null) {
                        callback.onResult(true, model);
                    }
                } else if (callback != null) {
                    callback.onResult(false, null);
                }

            }

            // The failure is reported to the user first (charge dialog for 8304, toast otherwise),
            // and only then is the callback told the order failed.
            public void requestFailed(ApiRequest request, int resultCode, String resultMsg) {
                if (resultCode == 8304) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showChargeDialogFromPage(((Activity) activityRef.get()), ((Activity) activityRef.get()).getString(R.string.W0));
                        }
                    });
                } else {
                    BitmapUtil.showToast(resultMsg);
                }

                if (callback != null) {
                    callback.onResult(false, null);
                }

            }
        }).sendRequest(1);
    }

    /**
     * Caches the card's child views once per page so onBindView does no lookups. selected is never
     * read in this class.
     */
    static class ChatRuleViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout cardLayout;
        public RelativeLayout headerLayout;
        public LinearLayout tagsLayout;
        public WebImageView avatarView;
        public TextView nameView;
        public ImageView genderIcon;
        public TextView ageView;
        public TextView locationView;
        public TextView tagView;
        public TextView descriptionView;
        public TextView typeLabelView;
        public TextView priceView;
        public TextView actionView;
        public RelativeLayout voiceLayout;
        public ImageView voiceIcon;
        public boolean selected = false;

        public ChatRuleViewHolder(View itemView) {
            super(itemView);
            this.cardLayout = itemView.findViewById(R.id.fb);
            this.headerLayout = itemView.findViewById(R.id.Qb);

            this.tagsLayout = itemView.findViewById(R.id.Wb);

            this.avatarView = itemView.findViewById(R.id.Vb);
            // Limits the avatar bitmap to 60dp.
            this.avatarView.setMaxBitmapSize(BitmapUtil.dpToPx(60));
            this.nameView = itemView.findViewById(R.id.Xb);
            this.genderIcon = itemView.findViewById(R.id.Zb);
            this.ageView = itemView.findViewById(R.id.Rb);
            this.locationView = itemView.findViewById(R.id.bc);
            this.tagView = itemView.findViewById(R.id.cc);
            this.descriptionView = itemView.findViewById(R.id.dc);

            this.actionView = itemView.findViewById(R.id.Tb);
            this.priceView = itemView.findViewById(R.id.Ub);
            this.typeLabelView = itemView.findViewById(R.id.Sb);

            this.voiceLayout = itemView.findViewById(R.id.ac);
            this.voiceIcon = itemView.findViewById(R.id.Yb);
        }
    }

    /**
     * Implemented by the host to receive paid orders and card-tap refresh requests.
     */
    public interface ChatOrderListener {
        void onChatOrder(int item, ChatOrderModel model);

        void onRefresh();
    }

    /**
     * Result of payChatOrder. On failure the model is null.
     */
    interface ChatOrderCallback {
        void onResult(boolean success, ChatOrderModel model);
    }
}
