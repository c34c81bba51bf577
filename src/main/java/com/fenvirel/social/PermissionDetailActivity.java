/*
 * Lists the users named in a permission setting, passed as a JSON string in the "permission"
 * intent extra. If the "white" array is non-empty, it and its title are used; otherwise the
 * "black" array is used. The adapter turns the ids into contacts through an asynchronous
 * ManagerContact lookup and redraws when they arrive. Tapping a row opens that user's profile.
 */
package com.fenvirel.social;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.im.chat.BaseContact;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;

public class PermissionDetailActivity extends BaseActivity {

    private PermissionAdapter adapter;
    private JSONObject permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is parsed before super.onCreate, and the adapter is created only in
        // myLayoutView, so the layout must already exist when loadContacts is called below.
        permission = JSON.parseObject(getIntent().getStringExtra("permission"));
        super.onCreate(savedInstanceState);
        JSONArray white = permission.getJSONArray("white");
        JSONArray black = permission.getJSONArray("black");
        // An empty or missing whitelist means the blacklist is shown, even if the blacklist is
        // empty too.
        boolean viewWhite = CommonUtils.isNotEmptyCollection(white);
        setTitle(viewWhite ? R.string.Mh : R.string.Lh);
        adapter.loadContacts(viewWhite ? white : black);
    }

    @Override
    protected View myLayoutView() {
        ListView listView = new ListView(getApplicationContext());
        adapter = new PermissionAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseContact contact = (BaseContact) parent.getItemAtPosition(position);
                ActivityNavigator.openUserInfoFromCircle(PermissionDetailActivity.this, contact.gainId(), 0, 0L);
            }
        });
        return listView;
    }

    private static class PermissionAdapter extends BaseAdapter {

        private Context context;
        private List contacts;

        public PermissionAdapter(Context context) {
            this.context = context;
        }

        /**
         * An empty or null array clears the list at once. Otherwise the ids are collected and
         * contacts are looked up asynchronously, replacing the list when they load; on failure or
         * a null result the list is cleared. The final notify runs in both cases, so the old rows
         * disappear before the lookup returns.
         */
        public void loadContacts(JSONArray viewerIds) {
            if(CommonUtils.isEmptyCollection(viewerIds)) {
                contacts = null;
            } else {
                List<Long> ids = new ArrayList<>(viewerIds.size());
                for(Object object : viewerIds) {
                    // fastjson returns Integer for ids that fit in an int and Long for larger
                    // ones, so both are widened to Long before the lookup.
                    if(object instanceof Integer) {
                        ids.add(Long.valueOf(((Integer) object).longValue()));
                    } else {
                        ids.add((Long) object);
                    }
                }
                ManagerContact.getInstance().asyncGetContacts(ids, new ManagerContact.OnContactLoaded() {
                    @Override
                    public void onSucceed(Object result) {
                        final Object loaded = result;
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                if (loaded != null) {
                                    contacts = (List) loaded;
                                } else {
                                    contacts = null;
                                }
                                notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onFialed() {
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                contacts = null;
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return contacts == null ? 0 : contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts == null ? null : contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the click handler uses getItemAtPosition instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                convertView = View.inflate(context, R.layout.S4, null);
                ViewHolder holder = new ViewHolder();
                holder.avatarView = (WebImageView) convertView.findViewById(R.id.Xk);
                holder.nameView = (TextView) convertView.findViewById(R.id.Yk);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Reads contacts directly, relying on getCount having returned 0 whenever the list is
            // null.
            BaseContact contact = (BaseContact) contacts.get(position);
            holder.avatarView.setImageUrl(contact.gainAvatar());
            holder.nameView.setText(contact.gainName());
            return convertView;
        }

        private class ViewHolder {
            private WebImageView avatarView;
            private TextView nameView;
        }
    }
}
