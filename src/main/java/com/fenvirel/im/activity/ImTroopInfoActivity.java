/*
 * Shows a troop's header (avatar, name, intro) above a short action list, lets a member open the
 * troop's chat info or chat, and lets a non-member send a join request. onCreate looks for the
 * troop data in order: the local contact store, then troop fields passed in the launching intent,
 * then a server request whose encrypted reply is decrypted and parsed. Each successful path ends
 * in initViews followed by refreshHeader. isMember is set before either of those calls and decides
 * whether MenuAdapter shows the member rows or a single join row. A matching result from a
 * launched screen deletes the local conversation and closes this one.
 */
package com.fenvirel.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvirex.security.SecurityUtils;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.im.chat.ImUtils;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.table.Troop;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import java.util.HashMap;

import app.crypto.AesCipher;
import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ToastUtils;

/**
 * One troop id per screen; troop stays null until one of the onCreate paths fills it, and the list
 * whose click handler dereferences it is only built after it is filled.
 */
public class ImTroopInfoActivity extends BaseActivity {

    private ListView listView;
    private WebImageView avatarView;
    private TextView nameView;
    private TextView introView;

    /**
     * Read from the intent extra "troopId" with a default of 0; any value of 0 or below closes the
     * screen in onCreate.
     */
    private long troopId = 0;
    private Troop troop = null;
    /**
     * True only when the local contact store already holds the troop; it must be set before
     * initViews, which reads it to size the adapter.
     */
    private boolean isMember = false;

    /**
     * menuLabels and menuIcons are parallel arrays indexed by list row, so they must stay the same
     * length; a member sees menuLabels.length rows.
     */
    private static final int[] menuLabels = new int[]{R.string.l9, R.string.yi};
    private static final int[] menuIcons = new int[]{R.drawable.Z, R.drawable.P};


    @Override
    protected int myLayoutId() {
        return R.layout.X;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 26 paired with result code 8 is handled. The conversation for troopId
        // is deleted on the IM database pool, and finish is handed to BitmapUtil.runOnWorker only
        // after that delete has returned.
        if (requestCode == 26) {
            if (resultCode == 8) {
                SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        ManagerConversation.getInstance().deleteConversation(troopId);
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Fetches the troop's basic info when neither the contact store nor the intent supplied it.
     * Only troop_headicon and troop_name are copied from the reply, so the intro stays unset.
     * Views are built only after a successful parse, so a failed request leaves the screen without
     * a list or header.
     */
    private void loadTroopInfo(long troopId) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("troop_id", troopId);
        new ApiRequest("api/room/get_troop_basic_info", param).setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int rspStat, String errInfo) {
                // A request failure only shows a fixed toast; the screen stays open and empty.
                BitmapUtil.showToast("\u83b7\u53d6\u7fa4\u4fe1\u606f\u5931\u8d25");
            }

            @Override
            public void requestFinished(ApiRequest request) {
                try {
                    JSONObject item = request.getDataObject();
                    String encryptedJson = item.getString("result");
                    // The reply's result field holds an encrypted string that is decrypted with
                    // AesCipher under SecurityUtils.getBaseOneKey and then parsed as a JSON
                    // object.
                    JSONObject root = JSON.parseObject(AesCipher.decrypt(encryptedJson, SecurityUtils.getBaseOneKey()));
                    troop = new Troop();
                    troop.setTroopId(troopId);
                    troop.setHeadicon(root.getString("troop_headicon"));
                    troop.setTroopName(root.getString("troop_name"));
                    // initViews must run before refreshHeader, because refreshHeader writes into
                    // the header views that initViews looks up.
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            initViews();
                            refreshHeader();
                        }
                    });
                } catch (Exception e) {
                    // Any exception while reading, decrypting or parsing the reply ends here and
                    // shows the generic error toast instead of building the views.
                    e.printStackTrace();
                    showErrorToast();
                }
            }
        }).execute();
    }

    /**
     * Shows the generic error text R.string.ge through BitmapUtil.runOnWorker, because its callers
     * are network callbacks.
     */
    private void showErrorToast() {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ImTroopInfoActivity.this, getString(R.string.ge), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            troopId = intent.getLongExtra("troopId", 0);
            if (troopId > 0) {
                // A troop already in the local contact store marks the user as a member and needs
                // no network request.
                troop = ManagerContact.getInstance().getOneTroop(troopId);
                if (troop != null) {
                    isMember = true;
                    initViews();
                    refreshHeader();
                } else {
                    isMember = false;
                    // A non-empty avatar extra is taken to mean the caller also passed the name
                    // and intro, so the troop is built from extras. Without an avatar, the fields
                    // are fetched by loadTroopInfo.
                    if (CommonUtils.isNotEmptyText(intent.getStringExtra("avatar"))) {
                        troop = new Troop();
                        troop.setTroopId(troopId);
                        troop.setHeadicon(intent.getStringExtra("avatar"));
                        troop.setTroopName(intent.getStringExtra("troopName"));
                        troop.setTroopIntro(intent.getStringExtra("intro"));
                        initViews();
                        refreshHeader();
                    } else
                        loadTroopInfo(troopId);
                }
            } else {
                // A missing intent and a non-positive troopId both show the same toast and close
                // the screen.
                ToastUtils.show(R.string.m9);
                finish();
            }
        } else {
            ToastUtils.show(R.string.m9);
            finish();
        }
    }

    /**
     * Does nothing until troop is set. The title uses the raw troop name, while the header label
     * uses gainName and the avatar uses gainAvatar.
     */
    private void refreshHeader() {
        if (troop != null) {
            setTitle(troop.getTroopName());
            avatarView.setCircleAvatarImageUrls(troop.gainAvatar());
            nameView.setText(troop.gainName());
            introView.setText(troop.getTroopIntro());
        }
    }

    /**
     * Builds the list once. It appends a freshly inflated header, so a second call would add a
     * second header. The header takes list position 0, which is why the click handler subtracts
     * one.
     */
    private void initViews() {
        listView = findViewById(R.id.ne);
        View header = View.inflate(this, R.layout.o4, null);
        nameView = header.findViewById(R.id.oe);
        introView = header.findViewById(R.id.je);
        avatarView = header.findViewById(R.id.ke);
        avatarView.setDefaultDrawable(R.mipmap.h);
        // Caps the avatar bitmap at the width given in the avatar view's layout params.
        avatarView.setMaxBitmapSize(avatarView.getLayoutParams().width);
        listView.addHeaderView(header);
        // A non-member gets a single row, which MenuAdapter.getView draws as the join row.
        listView.setAdapter(new MenuAdapter(isMember ? menuLabels.length : 1));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                switch (position - 1) {
                    // For a member, row 0 opens chat info. For a non-member it is the only row,
                    // the join row, and it sends a join request with the troop's name and avatar.
                    case 0:
                        if (isMember) {
                            ActivityNavigator.openChatInfo(ImTroopInfoActivity.this, troopId);
                        } else {
                            ImUtils.addTroop(troopId, troop.getTroopName(), troop.gainAvatar(), new NetWorkManager.ResultCallback() {
                                @Override
                                public void onResult(boolean b, Object resutl) {
                                    if (b) {
                                        try {
                                            // The callback result is cast to an int status. Status
                                            // 0 shows R.string.ua and closes the screen; 312 and
                                            // 309 show their own messages and keep it open. Any
                                            // other status, a false flag or a failed cast falls
                                            // back to the generic error toast.
                                            switch ((int) resutl) {
                                                case 0:
                                                    BitmapUtil.runOnWorker(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(ImTroopInfoActivity.this, getString(R.string.ua), Toast.LENGTH_SHORT).show();
                                                            finish();
                                                        }
                                                    });
                                                    break;
                                                case 312:
                                                    BitmapUtil.runOnWorker(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(ImTroopInfoActivity.this, getString(R.string.O7), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                    break;

                                                case 309:
                                                    BitmapUtil.runOnWorker(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(ImTroopInfoActivity.this, getString(R.string.N7), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                    break;

                                                default:
                                                    showErrorToast();
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            showErrorToast();
                                        }
                                    } else {
                                        showErrorToast();
                                    }
                                }
                            });
                        }
                        break;
                    // Row 1 opens the troop chat; only the member list has this row.
                    case 1:
                        ActivityNavigator.openChat(ImTroopInfoActivity.this, troopId);
                        break;
                    case 2:
                        if (isMember) {
                            // Opening the troop's circle needs openCircle equal to 1; otherwise a
                            // toast is shown.
                            if (troop.getOpenCircle() == 1) {
                                ActivityNavigator.noOpWithFlags(ImTroopInfoActivity.this, troopId, true, troop.gainName(), troop.gainAvatar());
                            } else {
                                ToastUtils.show(R.string.S8);
                            }
                        }
                        break;
                    case 3:
                        ActivityNavigator.openGroupFileWithType(ImTroopInfoActivity.this, troop, 0);
                        break;
                    case 4:
                        ActivityNavigator.openGroupTaskList(ImTroopInfoActivity.this, troop);
                        break;
                }
            }
        });
    }

    /**
     * The row count is fixed when the adapter is built. getView reads isMember again to choose
     * between the member rows taken from the parallel arrays and the single join row.
     */
    class MenuAdapter extends BaseAdapter {

        private int count;

        public MenuAdapter(int cnt) {
            count = cnt;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int i) {
            // Returns the label resource id for row i from menuLabels.
            return menuLabels[i];
        }

        @Override
        public long getItemId(int i) {
            return count;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled: a view is inflated and tagged with a new MenuViewHolder only when
            // none is passed in, and a reused view keeps its tag.
            if (view == null) {
                view = View.inflate(ImTroopInfoActivity.this, R.layout.p4, null);
                MenuViewHolder item = new MenuViewHolder();
                item.icon = view.findViewById(R.id.le);
                item.label = view.findViewById(R.id.me);
                view.setTag(item);
            }

            MenuViewHolder ti = (MenuViewHolder) view.getTag();
            if (isMember) {
                ti.icon.setImageResource(menuIcons[i]);
                ti.label.setText(menuLabels[i]);
            } else {
                ti.icon.setImageResource(R.drawable.K);
                ti.label.setText(R.string.h);
            }

            return view;
        }

        class MenuViewHolder {
            ImageView icon;
            TextView label;
        }
    }
}
