/*
 * Screen where the signed-in user applies for anchor certification. It shows their nickname and
 * avatar, the real-name review state, a wechat contact value and an ID to copy, and a message and
 * tags for each of two modes, then submits the application. onCreate binds the views and mode
 * listeners and then starts three requests whose callbacks fill the shared fields realNameState,
 * anchorId, wechat and the per-mode message and link strings. isSyncMode decides which message and
 * tags refreshLinkTexts draws and which btype submitAnchorAuth sends. onClick routes taps on the
 * remaining rows and buttons by view id, and the submit tap goes through checkAndSubmit, which can
 * stop on the real-name state.
 */
package com.fenvirel.setting.verify;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.im.videocall.CallCheckRules;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenwall.SSPublishActivity;
import com.fenvirel.setting.UserInformationActivity;
import com.fenvirel.social.model.SocialContact;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;

import java.util.Arrays;
import java.util.List;

import channel.ChannelHelper;
import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ToastUtils;

public class AnchorCertificationActivity extends BaseActivity implements View.OnClickListener {
    private WebImageView avatarView;
    private TextView nicknameView;
    private ImageView authStatusIcon;
    private TextView wechatView;

    private ImageView copyWechatButton;
    private ImageView copyIdButton;
    private TextView remarkView;

    private TextView authStatusView;

    private TextView submitStatusView;


    //内容
    private LinearLayout firstRowLayout;
    private LinearLayout secondRowLayout;
    private LinearLayout tagsLayout;

    private TextView tagView1;
    private TextView tagView2;
    private TextView tagView3;
    private TextView tagView4;
    private TextView tagView5;
    private TextView tagView6;

    private TextView synchTab;
    private TextView gameTab;
    private ImageView synchIcon;
    private ImageView gameIcon;
    private TextView descriptionView;
    private CheckBox agreeCheckBox;

    /**
     * Set by loadAnchorLinks; the copy button copies it only when it is non-empty.
     */
    private String wechat;


    /**
     * Set from the anchor_info response and 0 until then; the remark line and the copy-ID button
     * need it above 0.
     */
    private long anchorId;

    /**
     * 0 until the state request returns. 1 passes the submit gate and, like 3, keeps the real-name
     * row from opening the certification screen.
     */
    private int realNameState = 0;


    //true 达播 false 游戏
    private boolean isSyncMode = true;


    /**
     * Null until loadAnchorLinks stores them; refreshLinkTexts leaves the description untouched
     * while the current mode's message is empty.
     */
    private String synchMessage;
    private String gameMessage;

    /**
     * Tags joined by '|'; refreshLinkTexts shows up to six of them.
     */
    private String synchAnchorLinks;
    private String gameAnchorLinks;


    @Override
    protected int myLayoutId() {
        return R.layout.activity_anchor_certification;
    }

    /**
     * Requires the agreement checkbox first. The real-name gate applies only when
     * CallCheckRules.rule1TimeoutMs is 1 and the channel name equals one fixed value. In that case
     * any realNameState other than 1 shows a toast and returns without submitting, and states 0
     * and 2 also open RealNameCertificationActivity.
     */
    private void checkAndSubmit()
    {
        if (!agreeCheckBox.isChecked()) {
            ToastUtils.showMessage("请阅读并同意《主播认证协议》");
        } else {
            if (CallCheckRules.rule1TimeoutMs == 1) {
                // Used if the channel lookup throws; it does not match the checked name, so the
                // gate is skipped and submission goes ahead.
                String myChannel = "SynchFun";
                try {
                    myChannel = ChannelHelper.getChannelName(this, AppConfig.appName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if ("huawei".equals(myChannel)) {
                    if (realNameState != 1) {
                        // 0 is also the value before the state request has answered, so a tap made
                        // that early is sent to the certification screen.
                        if (realNameState == 0 || realNameState == 2) {
                            ToastUtils.showMessage("请先进行实名认证");
                            startActivity(new Intent(this, RealNameCertificationActivity.class));
                        } else if (realNameState == 3) {
                            ToastUtils.showMessage("实名认证审核中，通过后再申请主播认证");
                        } else {
                            ToastUtils.showMessage("实名认证通过后，才能申请主播认证");
                        }

                        return;
                    }
                }
            }

            // Reached when the box is ticked and the gate above did not return.
            submitAnchorAuth();
        }
    }


    /**
     * Failures are ignored, which leaves realNameState at 0. On success the state is stored
     * whatever its value; only 1 also swaps the icon, and a state outside 1 to 3 leaves the
     * current text.
     */
    private void loadRealNameState() {
        ApiRequest apiRequest = new ApiRequest("api/synch/real_name_auth_state");

        apiRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int statusCode, String message) {

            }

            @Override
            public void requestFinished(ApiRequest response) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        if (response.getDataObject() != null) {
                            int state = response.getDataObject().getIntValue("state");
                            realNameState = state;
                            if (state == 1) {
                                authStatusView.setText("实名认证成功");
                                authStatusIcon.setImageResource(R.mipmap.real_name_verified);
                            } else if (state == 2) {
                                authStatusView.setText("实名认证失败");
                            } else if (state == 3) {
                                authStatusView.setText("实名认证待审核");

                            }
                        }
                    }
                });
            }
        }).execute();
    }

    /**
     * A non-empty v_url changes the submit status text. The id goes into anchorId, and the remark
     * line is set only for an id above 0, so until then the copy-ID button shows the copy-failed
     * toast.
     */
    private void loadAnchorInfo() {
        ApiRequest apiRequest = new ApiRequest("api/synch/anchor_info");

        apiRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int statusCode, String message) {

            }

            @Override
            public void requestFinished(ApiRequest response) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        if (response.getDataObject() != null) {
                            if (CommonUtils.isNotEmptyText(response.getDataObject().getString("v_url"))) {
                                submitStatusView.setText("提交后审核");
                            }
                            anchorId = response.getDataObject().getLongValue("id");
                            if (anchorId > 0) {
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        remarkView.setText("备注同娱ID： " + anchorId);
                                    }
                                });

                            }
                        }
                    }
                });
            }
        }).execute();
    }


    /**
     * Stores the wechat value and both modes' messages and link strings. Only when wechat is
     * non-empty does it set that label and call refreshLinkTexts, so with an empty wechat the tags
     * appear only after a mode switch.
     */
    private void loadAnchorLinks() {
        ApiRequest apiRequest = new ApiRequest("api/synch/get_anchor_link_msg");

        apiRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int statusCode, String message) {

            }

            @Override
            public void requestFinished(ApiRequest response) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        if (response.getDataObject() != null) {
                            wechat = response.getDataObject().getString("wechat");

                            synchMessage = response.getDataObject().getString("msg_synch");
                            gameMessage = response.getDataObject().getString("msg_game");

                            synchAnchorLinks = response.getDataObject().getString("anchor_synch");
                            gameAnchorLinks = response.getDataObject().getString("anchor_game");

                            if (CommonUtils.isNotEmptyText(wechat)) {
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        wechatView.setText("添加微信： " + wechat);
                                        refreshLinkTexts();
                                    }
                                });

                            }
                        }
                    }
                });
            }
        }).execute();
    }

    /**
     * Sends btype 0 for sync mode and 1 for game mode. A failure toasts the server's message, and
     * success closes the screen and toasts that the application awaits review.
     */
    private void submitAnchorAuth() {
        ApiRequest apiRequest = new ApiRequest("api/synch/anchor_auth");
        int type = 0;
        if (isSyncMode) {
            type = 0;
        } else {
            type = 1;
        }
        apiRequest.addParam("btype", type);
        apiRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int statusCode, String message) {
                BitmapUtil.showToast(message);
            }

            @Override
            public void requestFinished(ApiRequest response) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        ToastUtils.showMessage("已提交，请等待审核");

                    }
                });
            }
        }).sendRequest(1);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are bound below before the load calls at the end, because their callbacks
        // write to these views.
        super.onCreate(savedInstanceState);
        setTitle("主播认证");
        avatarView = findViewById(R.id.anchor_avatar);
        authStatusIcon = findViewById(R.id.real_name_status_icon);

        agreeCheckBox = findViewById(R.id.agree_checkbox);

        nicknameView = findViewById(R.id.anchor_nickname);
        authStatusView = findViewById(R.id.real_name_status_text);
        submitStatusView = findViewById(R.id.submit_status_text);

        wechatView = findViewById(R.id.wechat_text);
        remarkView = findViewById(R.id.remark_text);

        copyWechatButton = findViewById(R.id.copy_wechat_button);

        copyIdButton = findViewById(R.id.copy_id_button);

        // Copies wechat to the clipboard. An empty value or an exception while copying falls
        // through to the copy-failed toast, and the return after success skips it.
        copyWechatButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                if (CommonUtils.isNotEmptyText(wechat)) {
                    try {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("", wechat);
                        clipboard.setPrimaryClip(clip);
                        ToastUtils.showRes(R.string.stringCopied);
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                ToastUtils.showRes(R.string.stringCopyFailed);
            }
        });

        // Same flow, copying a labelled ID text built from anchorId.
        copyIdButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                if (anchorId > 0) {
                    try {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("", "同娱ID: " + anchorId);
                        clipboard.setPrimaryClip(clip);
                        ToastUtils.showRes(R.string.stringCopied);
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                ToastUtils.showRes(R.string.stringCopyFailed);
            }
        });


        //初始化头像和昵称
        SocialContact socialContact = SessionManager.getInstance().getCurrentUserOrRestore();
        nicknameView.setText(socialContact.getNickname());
        avatarView.setCircleAvatarImageUrls(socialContact.getHeadIcon());


        firstRowLayout = findViewById(R.id.first_row_layout);
        secondRowLayout = findViewById(R.id.second_row_layout);
        tagsLayout = findViewById(R.id.tags_layout);

        tagView1 = findViewById(R.id.tag_1);
        tagView2 = findViewById(R.id.tag_2);
        tagView3 = findViewById(R.id.tag_3);
        tagView4 = findViewById(R.id.tag_4);
        tagView5 = findViewById(R.id.tag_5);
        tagView6 = findViewById(R.id.tag_6);


        synchTab = findViewById(R.id.synch_tab);
        gameTab = findViewById(R.id.game_tab);
        synchIcon = findViewById(R.id.synch_icon);
        gameIcon = findViewById(R.id.game_icon);
        descriptionView = findViewById(R.id.description_text);

        // The text and icon of each mode share one handler shape: switch only if not already in
        // that mode, then redraw the icons and the message and tags for the new mode.
        synchTab.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                if (!isSyncMode) {
                    isSyncMode = true;
                    refreshModeIcons();
                    refreshLinkTexts();
                }
            }
        });
        synchIcon.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                if (!isSyncMode) {
                    isSyncMode = true;
                    refreshModeIcons();
                    refreshLinkTexts();
                }
            }
        });
        gameTab.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                if (isSyncMode) {
                    isSyncMode = false;
                    refreshModeIcons();
                    refreshLinkTexts();
                }
            }
        });
        gameIcon.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                if (isSyncMode) {
                    isSyncMode = false;
                    refreshModeIcons();
                    refreshLinkTexts();
                }
            }
        });

        // Draws the icons for the initial sync mode; the message and tags are drawn only once the
        // links arrive or the mode changes.
        refreshModeIcons();

        // Each request fills its own fields through its callback.
        loadAnchorInfo();
        loadRealNameState();
        loadAnchorLinks();
    }

    @Override
    public void onClick(View v) {
        // Handles taps on views whose listener is not set in this class, matched by id; ids not
        // listed do nothing.
        int viewId = v.getId();
        if (viewId == R.id.real_name_item) {
            // 1 is passed and 3 is pending review, so for those two states the row does nothing.
            if (realNameState == 1 || realNameState == 3) {

            } else {
                startActivity(new Intent(this, RealNameCertificationActivity.class));
            }

            return;
        } else if (viewId == R.id.user_info_item) {
            startActivity(new Intent(this, UserInformationActivity.class));
            return;
        } else if (viewId == R.id.record_voice_item) {
            startActivity(new Intent(this, RecordVoiceActivity.class));
            return;
        } else if (viewId == R.id.publish_item) {
            startActivity(new Intent(this, SSPublishActivity.class));

            return;
        } else if (viewId == R.id.submit_button) {
            checkAndSubmit();
            return;
        } else if (viewId == R.id.licence_link) {
            ActivityNavigator.openWebPage(this, AppConfig.liveLicenceUrl);
            return;
        }
    }

    /**
     * Exactly one of the two icons shows as checked, following isSyncMode.
     */
    private void refreshModeIcons() {
        synchIcon.setImageResource(isSyncMode ? R.drawable.mode_checked : R.drawable.mode_unchecked);
        gameIcon.setImageResource(isSyncMode ? R.drawable.mode_unchecked : R.drawable.mode_checked);
    }

    /**
     * Shows the current mode's message only if it is non-empty, so an empty one leaves the other
     * mode's text in place. It then lays out that mode's tags.
     */
    private void refreshLinkTexts() {
        String anchorLinks;
        if (isSyncMode) {
            if (CommonUtils.isNotEmptyText(synchMessage)) {
                descriptionView.setText(synchMessage);
            }
            anchorLinks = synchAnchorLinks;
        } else {

            if (CommonUtils.isNotEmptyText(gameMessage)) {
                descriptionView.setText(gameMessage);
            }
            anchorLinks = gameAnchorLinks;
        }
        if (CommonUtils.isNotEmptyText(anchorLinks)) {
            // The pipe is escaped because split takes a regex. "a|b||" gives [a, b] because
            // trailing empty strings are dropped, while "a||b" keeps an empty middle tag.
            String[] split = anchorLinks.split("\\|");
            List<String> strings = Arrays.asList(split);
            // The list is empty when the string holds only separators, e.g. "||", and the whole
            // tag area then hides.
            if (strings == null || strings.isEmpty()) {
                firstRowLayout.setVisibility(View.GONE);
                secondRowLayout.setVisibility(View.GONE);
                tagsLayout.setVisibility(View.GONE);
            } else {
                int size = strings.size();
                tagsLayout.setVisibility(View.VISIBLE);
                // More than three tags need the second row; e.g. five tags show both rows.
                if (size > 3) {
                    firstRowLayout.setVisibility(View.VISIBLE);
                    secondRowLayout.setVisibility(View.VISIBLE);
                } else {
                    firstRowLayout.setVisibility(View.VISIBLE);
                    secondRowLayout.setVisibility(View.GONE);
                }

                // size is at least 1 in this branch, so the first tag is always set.
                if (size >= 1) {
                    tagView1.setVisibility(View.VISIBLE);
                    tagView1.setText(strings.get(0));
                }

                if (size >= 2) {
                    tagView2.setVisibility(View.VISIBLE);
                    tagView2.setText(strings.get(1));
                } else {
                    tagView2.setVisibility(View.GONE);
                }

                if (size >= 3) {
                    tagView3.setVisibility(View.VISIBLE);
                    tagView3.setText(strings.get(2));
                } else {
                    tagView3.setVisibility(View.GONE);
                }

                // the second row is hidden below four tags, so tags 4-6 are only touched from four on
                if (size >= 4) {
                    tagView4.setVisibility(View.VISIBLE);
                    tagView4.setText(strings.get(3));

                    // With four tags, tags 5 and 6 hide; with five, only tag 6 hides.
                    if (size >= 5) {
                        tagView5.setVisibility(View.VISIBLE);
                        tagView5.setText(strings.get(4));
                    } else {
                        tagView5.setVisibility(View.GONE);
                    }

                    if (size >= 6) {
                        tagView6.setVisibility(View.VISIBLE);
                        tagView6.setText(strings.get(5));
                    } else {
                        tagView6.setVisibility(View.GONE);
                    }
                }
            }


        } else {
            // An empty link string for this mode hides the whole tag area.
            tagsLayout.setVisibility(View.GONE);
            firstRowLayout.setVisibility(View.GONE);
            secondRowLayout.setVisibility(View.GONE);
        }
    }
}
