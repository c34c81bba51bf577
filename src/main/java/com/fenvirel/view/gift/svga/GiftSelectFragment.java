/*
 * Shows a gift picker for sending a paid gift to one room member: a grid of gifts paged in from
 * GiftDataSource, a panel for the target member, the current balance and a send button. Picking a
 * gift in GiftAdapter stores it and, for type 3 gifts with a URL, downloads and plays an SVGA
 * preview in giftAnimView. Pressing send checks the gift, the balance minus post-paid frozen
 * coins, and the target, then posts a reward request; on success the local balance drops and the
 * GiftSelectListener gets the gift and member. The host supplies members and the gift type through
 * reset and can change the target through setTargetMember, while fields carry that state between
 * these calls and the view callbacks.
 */
package com.fenvirel.view.gift.svga;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.base.AppConfig;
import com.fenvirel.charge.model.VIPChargeReturnModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.DataSource;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.gift.queueview.GiftView;
import com.fenvirel.view.gift.svga.models.GiftDataModel;
import com.fenvirel.view.gift.svga.models.GiftDataSource;
import com.fenvirel.web.ApiRequest;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import appstate.AppStateManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import svga.SvgaCallback;

import app.util2.DebugLog;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.CountFormatter;
import app.util2.Logger;
import app.util2.VipBalanceManager;

/**
 * Also acts as the GiftDataSource listener, so gift pages loaded by the data source come back
 * through the two finish callbacks at the end of the class.
 */
public class GiftSelectFragment extends Fragment implements View.OnClickListener, DataSource.OnDataSourceFinishListener {

    private RelativeLayout closeArea;
    private Activity activity;
    private LayoutInflater inflater;
    private View rootView;
    /**
     * Sent as the small_type parameter of every reward request; stays 9 until reset passes another
     * value.
     */
    private int smallType = 9;
    private SVGAImageView giftAnimView;
    private GridView giftGrid;
    private GiftAdapter giftAdapter;
    private GiftDataSource giftDataSource;
    private GiftView giftQueueView;
    // member panel
    private RelativeLayout memberPanel;
    private WebImageView headImage;
    private TextView nameText, closeText, chargeText;
    // send button, balance and gift name
    private TextView sendText, balanceText, giftNameText;
    private GiftSelectListener listener;
    /**
     * Private copy of the host's member list with the current user removed; its first entry
     * becomes the default target.
     */
    private List members;
    // selected gift model
    private GiftDataModel selectedGift = null;
    private RoomMemberModel selectedMember;
    // balance
    private int balance;

    /**
     * Implemented by the host: the member panel, a successful send and both close controls are
     * routed here, and each call is skipped while no listener is set.
     */
    public interface GiftSelectListener {

        void onMembersClicked();
        void onGiftSent(GiftDataModel gift, RoomMemberModel member);
        void onCloseClick();


    }

    /**
     * Does nothing unless both a member and a gift are selected; the send button has already
     * checked balance and target before calling it.
     */
    private void sendGift(){

        if(selectedMember != null && selectedGift != null){

            final GiftDataModel sentGift = selectedGift;
            final RoomMemberModel sentMember = selectedMember;
            ApiRequest request = new ApiRequest("api/account/reward_resource_code");
            request.setResponseClass(VIPChargeReturnModel.class);
            request.setCallback(new ApiRequest.RequestCallback2() {
                @Override
                public void requestFailed(ApiRequest apiRequest, int i, String s) {

                    BitmapUtil.showToastResId(R.string.ge);
                }

                @Override
                public void requestFinished(ApiRequest apiRequest) {
                    // A model that cannot be decoded with AppConfig.baseKeyTwo comes back null and
                    // is shown with the same toast as a failed request.
                    VIPChargeReturnModel model = (VIPChargeReturnModel) apiRequest.decryptModel(AppConfig.baseKeyTwo);
                    // the response is only accepted within 10 minutes of its value time
                    if (model == null || Math.abs(System.currentTimeMillis() - model.getValueTime()) > 10 * 60 * 1000) {
                        BitmapUtil.showToastResId(R.string.ge);

                        Logger.error("urlRequest %s error vipChargeReturnModel == null", apiRequest.getUrl());
                        return;
                    }

                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            AppStateManager.getInstance().notifyChange(8);
                            // Subtracts the returned charge from the local balance, for example
                            // 120 - 50 leaves 70, while 120 - 150 gives -30, which the check below
                            // turns into 0.
                            balance = 0 - model.getCharge() + balance;
                            // if balance is smaller than 0
                            if(balance < 0){
                                balance = 0;
                            }

                            refreshBalance();
                            BitmapUtil.showToastResId(R.string.bg);
                            // The gift and member are the ones captured when the request was
                            // sent, so a later reset() or selection does not change them.
                            if (listener != null) listener.onGiftSent(sentGift, sentMember);

                            AnalyticsUtils.trackEvent("gift_send_succeed");
                        }
                    });
                }
            });

            // Parameters are read from the selection fields at send time, which are the same
            // objects captured in sentGift and sentMember above.
            request.addParam("income_uid", selectedMember.getUserId());
            request.addParam("small_type", smallType);
            request.addParam("content_id", selectedMember.getUserId());
            request.addParam("synch_video_id", selectedGift.getId());
            request.addParam("vcoin", selectedGift.getPrice());

            request.sendRequest(1);
        }


    }



    /**
     * Copies the list so the caller's list is never changed; a null list keeps the previous copy,
     * and with no signed-in user (id 0 or less) nothing is removed.
     */
    private void removeSelfFromList(List list){

        if(list != null) members = new ArrayList<>(list);

        long selfUserId = SessionManager.getInstance().getUserId();
        if(!(selfUserId > 0)) return;
        if(members == null || members.size() <= 0) return;

        for (Iterator iterator = members.iterator(); iterator.hasNext(); ) {
            RoomMemberModel model = (RoomMemberModel) iterator.next();
            if(selfUserId == model.getUserId()){
                // Only the first entry with the session user's id is removed, and returning at
                // once means the iterator is not advanced after the list was changed.
                members.remove(model);
                return;
            }
        }
    }

    /**
     * Failures are ignored, so balance keeps its last value, which is 0 before any successful load
     * and blocks sending.
     */
    private void loadBalance(){
        ApiRequest request = new ApiRequest("api/account/get_balance_code");
        request.setResponseClass(VIPChargeReturnModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int i, String s) {

            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {

                VIPChargeReturnModel model = (VIPChargeReturnModel) apiRequest.decryptModel(AppConfig.baseKeyTwo);
                if (model == null) return;
                // The decoded model is cached in VipBalanceManager before the field and the
                // balance text are updated.
                VipBalanceManager.setCachedBalance(model);
                // get balance
                balance = model.getCharge();
                refreshBalance();


            }
        }).execute();
    }


    /**
     * Needs a non-empty gift URL; every other type gets no preview here.
     */
    private void maybePlaySvga(GiftDataModel gift){
        // only type 3 gifts get an svga preview
        if(gift != null && CommonUtils.isNotEmptyText(gift.getGiftUrl()) && gift.getType() != 1 && gift.getType() != 0
                && gift.getType() != 2 && gift.getType() == 3){
            playSvgaGift(gift);
        }


    }

    /**
     * Any exception, such as one from new URL on a malformed address, is printed. The view
     * that playSvgaGift made visible is then hidden again.
     */
    private void loadSvgaFromUrl(String url){

        try {
            SVGAParser parser = SVGAParser.h.b();
            parser.z(100, 100);
            DebugLog.log("wombat, loadAnimationFromNetwork decodeFromURL: " + url);
            // Callback a, the error path, hides the view again; callback b shows it, sets the
            // decoded entity and starts playback.
            parser.s(new URL(url), new SVGAParser.c(){
                @Override
                public void a() {
                    DebugLog.log("wombat, loadAnimationFromNetwork onError");
                    if (giftAnimView != null) {
                        giftAnimView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void b(SVGAVideoEntity videoItem) {
                    DebugLog.log("wombat, loadAnimationFromNetwork onComplete: " + videoItem);
                    if (giftAnimView != null) {
                        giftAnimView.setVisibility(View.VISIBLE);
                        giftAnimView.setVideoItem(videoItem);
                        giftAnimView.v(0, true);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            if (giftAnimView != null) {
                giftAnimView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The view is shown before the download starts; the error paths in loadSvgaFromUrl and the
     * finish and tap handlers in initView hide it again.
     */
    private void playSvgaGift(GiftDataModel gift){
        if(giftAnimView != null){

                    giftAnimView.setVisibility(View.VISIBLE);
                    DebugLog.log("wombat, playSvgaGift loadAnimationFromNetwork:  " + gift.getGiftUrl());
                    loadSvgaFromUrl(gift.getGiftUrl());


        }
    }

    /**
     * Does nothing until initView has bound balanceText, so a balance that arrives earlier shows
     * up on the next refresh.
     */
    private void refreshBalance(){

        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if(balanceText != null){
                    // format balance value
                    balanceText.setText(CountFormatter.formatCompactCount(balance));

                }
            }
        });


    }

    /**
     * Uses the same display rules as setTargetMember but always takes the first member of the
     * filtered list; a first entry that is null or has a non-positive id leaves the previous
     * target and panel untouched.
     */
    private void refreshTargetMember(){

        // take the first member as the target
        if (members != null && members.size() > 0) {
            RoomMemberModel model = (RoomMemberModel) members.get(0);
            if (model != null && model.getUserId() > 0) {
                if (memberPanel != null) {
                    memberPanel.setVisibility(View.VISIBLE);
                }
                selectedMember = model;
                if (nameText != null) {
                    if (CommonUtils.isNotEmptyText(model.getUserName())) {
                        // Names are shortened with CommonUtils.truncateString using a limit of 5.
                        nameText.setText(CommonUtils.truncateString(model.getUserName(), 5));
                    } else {
                        nameText.setText("");
                    }
                }
                if (headImage != null) {
                    if (CommonUtils.isNotEmptyText(model.getHeadIcon())) {
                        headImage.setImageUrl(model.getHeadIcon());
                    } else {
                        headImage.setDefaultDrawable(R.mipmap.h);
                    }
                }
            }
        }
        // no members left: clear the target and hide the panel
        if (members == null || members.size() <= 0) {
            selectedMember = null;
            if (memberPanel != null) {
                // INVISIBLE rather than GONE keeps the panel's space in the layout.
                memberPanel.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Binds every view, wires the listeners, starts the first gift load and balance request, and
     * finally renders the target member, so calls made before the view existed still take effect.
     */
    private void initView(View parentView){

        closeArea = parentView.findViewById(R.id.aa);
        giftAnimView = parentView.findViewById(R.id.ha);
        giftGrid = parentView.findViewById(R.id.ga);
        // single display slot for the gift queue
        giftQueueView = parentView.findViewById(R.id.fa);
        // The view count is set before initialize so the queue view is built with a single slot.
        giftQueueView.setViewCount(1);
        giftQueueView.initialize();
        memberPanel = parentView.findViewById(R.id.na);
        headImage = parentView.findViewById(R.id.ia);
        headImage.setMaxBitmapSize(BitmapUtil.dpToPx(30));
        headImage.setDefaultDrawable(R.mipmap.h);
        headImage.setRoundCorners(true, 0);
        nameText = parentView.findViewById(R.id.ja);
        closeText = parentView.findViewById(R.id.ca);
        chargeText = parentView.findViewById(R.id.ea);
        sendText = parentView.findViewById(R.id.da);
        balanceText = parentView.findViewById(R.id.ba);
        giftNameText = parentView.findViewById(R.id.ka);


        // close
        closeText.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                if (listener != null) listener.onCloseClick();
            }
        });
        // close area
        closeArea.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                if (listener != null) listener.onCloseClick();
            }
        });

        // With one loop, onFinished below runs after a single play and hides the preview.
        giftAnimView.setLoops(1);
        giftAnimView.setCallback(new SvgaCallback() {
            @Override public void onStep(int frame, double percentage) {

                DebugLog.log("wombat, SVGACallback onStep  " + frame);

            }

            @Override public void onRepeat() {
                DebugLog.log("wombat, SVGACallback onRepeat ");
            }

            @Override public void onFinished() {
                DebugLog.log("wombat, SVGACallback onFinished ");
                giftAnimView.x(true);
                giftAnimView.setVisibility(View.GONE);
            }

            @Override public void onPause() {
                DebugLog.log("wombat, SVGACallback onPause ");
            }
        });
        // tapping the animation stops and hides it
        giftAnimView.setOnClickListener(v -> {

            DebugLog.log("wombat, SVGACallback setOnClickListener ");
            if(giftAnimView != null){
                giftAnimView.x(true);
                giftAnimView.setVisibility(View.GONE);
            }

        });
        // charge
        chargeText.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                AnalyticsUtils.trackEvent("gift_click_charge");
                if (activity != null) {
                    activity.startActivity(new Intent(activity, com.fenvirel.charge.WalletActivity.class));
                }

            }
        });
        // load more when scrolled to the end
        giftGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Triggers when the last item is visible and the grid holds more than 8 items, for
                // example 20 items with first visible 12 and 8 visible gives 20, so another page
                // is requested if the data source reports more.
                if (
                        totalItemCount > 8
                                && firstVisibleItem + visibleItemCount == totalItemCount) {

                    DebugLog.log("wombat, onScroll isHasMore: " + giftDataSource.isHasMore());
                    if (giftDataSource.isHasMore()) {
                        giftDataSource.loadData(false);
                    }
                }
            }
        });
        // giftAdapter
        giftAdapter = new GiftAdapter(getContext());
        giftAdapter.setSelectionListener(new GiftAdapter.OnGiftSelectListener() {
            @Override
            public void onGiftSelected(GiftDataModel giftDataModel) {

                // stop the running animation when nothing or a type 3 gift is selected
                if (giftAnimView != null && giftAnimView.getVisibility() == View.VISIBLE) {
                    // For gifts of other types a preview that is already running keeps playing.
                    if(giftDataModel == null || giftDataModel.getType() == 3){
                        giftAnimView.x(true);
                        giftAnimView.setVisibility(View.GONE);
                    }
                }

                selectedGift = giftDataModel;
                if (selectedGift != null) {
                    giftNameText.setText(selectedGift.getName());
                    maybePlaySvga(selectedGift);
                    AnalyticsUtils.trackEvent("gift_click_preview");
                }
                else{
                    giftNameText.setText("");
                }
            }
        });
        giftGrid.setAdapter(giftAdapter);
        // gift dataSource
        giftDataSource = new GiftDataSource(20);
        giftDataSource.setListener(GiftSelectFragment.this);
        giftDataSource.loadData(true);

        // send
        sendText.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {

                if(selectedGift == null){
                    BitmapUtil.showToastResId(R.string.Jl);
                    return;
                }

                int frozenCoin = VideoCallManager.getPostPaidFrozenCoin();
                // Frozen post-paid coins are held back from the balance: with balance 100, frozen
                // 30 and price 80, 70 is below 80, so the insufficient-balance toast is shown; a
                // balance of 0 is always rejected.
                if((balance) == 0 || (balance - frozenCoin) < selectedGift.getPrice()){

                    BitmapUtil.showToastResId(R.string.yn);
                    return;
                }
                // The target must have a positive user id, the same rule setTargetMember and
                // refreshTargetMember use when accepting one.
                if(selectedMember == null || !(selectedMember.getUserId() > 0)){

                    BitmapUtil.showToastResId(R.string.Ll);
                    return;
                }
                // send gift
                sendGift();
            }
        });

        memberPanel.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {

                // The panel only opens member selection when there is at least one other member to
                // pick.
                if(members == null || members.size() < 1) return;
                if (listener != null) {
                    listener.onMembersClicked();
                }
            }
        });
        // Both run last so the views they update are already bound.
        loadBalance();
        refreshTargetMember();
    }

    /**
     * Ignores a null member or one with a non-positive id, keeping the current target; the members
     * list itself is not changed.
     */
    public void setTargetMember(RoomMemberModel memberModel) {


        if (memberModel != null && memberModel.getUserId() > 0) {
            if (memberPanel != null) {
                memberPanel.setVisibility(View.VISIBLE);
            }
            selectedMember = memberModel;
            if (nameText != null) {
                if (CommonUtils.isNotEmptyText(memberModel.getUserName())) {
                    nameText.setText(CommonUtils.truncateString(memberModel.getUserName(), 5));
                }
                else {
                    nameText.setText("");
                }
            }
            if (headImage != null) {
                if (CommonUtils.isNotEmptyText(memberModel.getHeadIcon())) {
                    headImage.setImageUrl(memberModel.getHeadIcon());
                }
                else {
                    headImage.setDefaultDrawable(R.mipmap.h);
                }
            }
        }
    }

    public void setListener(GiftSelectListener listener) {
        this.listener = listener;
    }


    /**
     * Clears both selections, so a send is blocked until a gift is picked again; the target is
     * then reset to the first member of the new filtered list, or hidden if it is empty.
     */
    public void reset(int type, List members) {

        this.smallType = type;
        selectedGift = null;
        selectedMember = null;
        removeSelfFromList(members);
        // member display
        refreshTargetMember();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Kept for launching WalletActivity from the charge button; falls back to getActivity
            // when the context is not an Activity.
            activity = (Activity) context;
        } else {
            activity = getActivity();
        }
        inflater = LayoutInflater.from(context);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.O2, container, false);
        // A clickable root takes touches in its empty areas, so they do not fall through to views
        // behind the fragment.
        rootView.setClickable(true);
        initView(rootView);
        Log.d("wombat-->", "onCreateView GiftSelectFragment");

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadMoreDataFinish(DataSource dataSource, boolean success, int requestCode, String error) {
        // load more finished
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (giftDataSource != null && giftAdapter != null) {
                    giftAdapter.setGifts(giftDataSource.getUsedDataList());
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onReloadDataFinish(DataSource dataSource, boolean success, int requestCode, String error) {

        // reload data finish
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (giftDataSource != null && giftAdapter != null) {
                    giftAdapter.setGifts(giftDataSource.getUsedDataList());
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
