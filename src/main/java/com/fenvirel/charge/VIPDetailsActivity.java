/*
 * Shows the signed-in user's VIP status. onCreate builds a ListView whose header holds the
 * time-left view, expiry text and action button, and fills avatar and nickname from the session
 * user. Each onResume requests the VIP info and stores start and expiry times in seconds; only
 * when the expiry differs from the stored one does updateVipInfo show both dates, the remaining
 * days and a restyled button. The button opens the VIP meal screen with 1 or 2 depending on its
 * current label, and a nested adapter renders plain text rows under the header.
 */
package com.fenvirel.charge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.social.model.SocialContact;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.TimeFormat;

/**
 * 说明: VIP详情页
 */
public class VIPDetailsActivity extends BaseActivity {

    private ListView listView;

    private DescriptionAdapter descriptionAdapter;
    private View headerView;

    private WebImageView avatarView;
    private TextView nicknameView;

    private TextView expireView;
    private TextView startView;
    private VIPTimeLeftView timeLeftView;
    private Button actionButton;

    /**
     * Both times are seconds; updateVipInfo multiplies by 1000 to compare with
     * System.currentTimeMillis. expireTime starts at 0, so the first response with a nonzero
     * expiry always triggers an update.
     */
    private long expireTime;
    private long startTime;

    @Override
    protected int myLayoutId() {
        return R.layout.p1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Cd);
        initViews();
        // With no restorable user the avatar, nickname and description list are left as inflated.
        SocialContact currentUser = SessionManager.getInstance().getCurrentUserOrRestore();
        if (currentUser != null) {
            avatarView.setImageUrl(currentUser.getHeadIcon());
            nicknameView.setText(currentUser.getNickname());
            List descriptions = new ArrayList();

            descriptionAdapter.setItems(descriptions);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so coming back from the meal screen picks up a changed expiry.
        loadVipInfo();
    }

    private void loadVipInfo() {
        new ApiRequest("api/vip/get_vip_info")
                .setCallback(new ApiRequest.RequestCallback2() {
                    @Override
                    public void requestFinished(ApiRequest request) {
                        try {
                            // String.valueOf turns a missing key into "null", whose parseLong
                            // throws NumberFormatException; the catch below prints it and leaves
                            // the screen unchanged.
                            startTime = Long.parseLong(String.valueOf(request.getDataObject().get("start_time")));
                            long time = Long.parseLong(String.valueOf(request.getDataObject().get("expire_time")));
                            // startTime was already stored above even when this check skips the
                            // refresh, so a later refresh uses the newest start time.
                            if(time!=expireTime){
                                expireTime=time;
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateVipInfo();
                                    }
                                });

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Failures are ignored; the screen keeps the values it last showed.
                    @Override
                    public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {

                    }
                })
                .execute();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.SD);
        descriptionAdapter = new DescriptionAdapter(this);
        headerView = LayoutInflater.from(this).inflate(R.layout.V6, null, false);
        timeLeftView = (VIPTimeLeftView) headerView.findViewById(R.id.QD);
        actionButton = (Button) headerView.findViewById(R.id.UD);
        expireView = (TextView) headerView.findViewById(R.id.RD);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the visible label with string hs: a match passes 1 to openVipMeal, any
                // other label, including the ks label set by updateVipInfo, passes 2.
                if(actionButton.getText().equals(getResources().getString(R.string.hs))){
                    ActivityNavigator.openVipMeal(VIPDetailsActivity.this,1);
                }else{
                    ActivityNavigator.openVipMeal(VIPDetailsActivity.this,2);
                }
            }
        });

        // The header is added before setAdapter, an order older Android ListView versions require.
        listView.addHeaderView(headerView);
        listView.setAdapter(descriptionAdapter);
        listView.setDividerHeight(0);

        // Avatar, nickname and start views come from the activity layout, while the expiry,
        // time-left and button views come from the header.
        avatarView = (WebImageView) findViewById(R.id.VD);
        avatarView.setRoundCorners(true, 0);
        nicknameView = (TextView) findViewById(R.id.WD);
        startView = (TextView) findViewById(R.id.TD);

    }

    private void updateVipInfo() {
        startView.setVisibility(View.VISIBLE);
        // Both dates go through TimeFormat.formatDateTime into the is and bs format strings.
        startView.setText(String.format(getResources().getString(R.string.is),TimeFormat.formatDateTime(startTime)));

        expireView.setVisibility(View.VISIBLE);
        expireView.setText(String.format(getResources().getString(R.string.bs),TimeFormat.formatDateTime(expireTime)));
        // Only a current or future expiry updates the time-left view and button; an expired one
        // still shows both dates but keeps the earlier progress and button.
        if(expireTime*1000L>=System.currentTimeMillis()) {
            // Days left counts started days: an expiry 2 days 3 hours away gives 2 from the
            // integer divisions, plus 1, so 3. The second value is the start-minus-expiry
            // difference in whole days, converted through its string form by CommonUtils.parseInt.
            timeLeftView.setProgress((int) (((expireTime*1000L - System.currentTimeMillis())/1000L / 60 / 60 / 24)+1), CommonUtils.parseInt(String.valueOf((startTime - expireTime) /60 / 60 / 24)));

            if (expireTime != 0) {
                actionButton.setText(getResources().getString(R.string.ks));
                actionButton.setTextSize(12);
                // RelativeLayout.LayoutParams assume the button's parent in the header is a
                // RelativeLayout; the button becomes 65 by 30 dp, pinned right with a 20 dp margin
                // and bottom-aligned with the expiry text.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BitmapUtil.dpToPxWithContext(this, 65), BitmapUtil.dpToPxWithContext(this, 30));
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.RD);
                params.rightMargin = BitmapUtil.dpToPxWithContext(this, 20);
                actionButton.setLayoutParams(params);
            }
        }
    }

    /**
     * Text-only rows shown below the header; getView casts each item to CharSequence, so the list
     * must hold text.
     */
    class DescriptionAdapter extends BaseAdapter {

        private List items = new ArrayList();
        private Context context;

        public DescriptionAdapter(Context context) {
            this.context = context;
        }

        public void setItems(final List items) {
            // An empty list returns early, leaving the current rows.
            if (CommonUtils.isEmptyCollection(items))
                return;

            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    DescriptionAdapter.this.items.clear();
                    DescriptionAdapter.this.items.addAll(items);
                    DescriptionAdapter.this.notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids can't tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.U6, null);
                DescriptionHolder holder = new DescriptionHolder();
                holder.labelView = (TextView) convertView.findViewById(R.id.PD);
                convertView.setTag(holder);
            }
            DescriptionHolder holder = (DescriptionHolder) convertView.getTag();
            // The cast requires each item to be a CharSequence; any other type throws
            // ClassCastException here.
            holder.labelView.setText((CharSequence) items.get(position));
            return convertView;
        }

        class DescriptionHolder {
            TextView labelView;
        }
    }
}
