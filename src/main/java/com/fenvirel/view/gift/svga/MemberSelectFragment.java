/*
 * Lists room members, minus the current user, so that one can be picked as a gift target.
 * setMembers copies the given list, drops the session user and hands the result to
 * GiftMemberAdapter; because initView calls refreshAdapter again, members set before the view
 * exists still appear once it is created. A tap on a row passes that row's RoomMemberModel to
 * MemberSelectListener.onMemberSelected, and the confirm text calls onConfirm; the fragment keeps
 * no selection of its own.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

public class MemberSelectFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private LayoutInflater inflater;
    private View rootView;
    private MemberSelectListener listener;
    private TextView confirmText;
    private List members;
    private ListView memberList;
    private GiftMemberAdapter memberAdapter;

    /**
     * Implemented by the host; a row tap and the confirm button are reported separately, and each
     * is skipped while no listener is set.
     */
    public interface MemberSelectListener {

        void onMemberSelected(RoomMemberModel memberModel);
        void onConfirm();

    }

    private void initView(View parentView) {
        memberList = parentView.findViewById(R.id.Pg);
        confirmText = parentView.findViewById(R.id.Og);

        confirmText.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                if (listener != null) listener.onConfirm();
            }
        });

        // getItem returns null for a position at or past the end, and the instanceof check drops
        // that case before the listener is called.
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(memberAdapter != null){
                    Object item = memberAdapter.getItem(position);
                    if(item != null && item instanceof RoomMemberModel){
                        if (listener != null) listener.onMemberSelected((RoomMemberModel) item);
                    }
                }

            }
        });

        memberAdapter = new GiftMemberAdapter(getContext());
        memberList.setAdapter(memberAdapter);

        refreshAdapter();




    }

    /**
     * Same filtering as in GiftSelectFragment: the caller's list is copied, a null list keeps the
     * previous copy, and only the first entry with the session user's id is removed before
     * returning.
     */
    private void removeSelfFromList(List list){

        if(list != null) members = new ArrayList<>(list);

        long selfUserId = SessionManager.getInstance().getUserId();
        if(!(selfUserId > 0)) return;
        if(members == null || members.size() <= 0) return;

        for (Iterator iterator = members.iterator(); iterator.hasNext(); ) {
            RoomMemberModel model = (RoomMemberModel) iterator.next();
            if(selfUserId == model.getUserId()){
                members.remove(model);
                return;
            }
        }
    }

    /**
     * A null or empty list leaves the adapter's previous rows in place, and nothing happens before
     * initView has created the adapter.
     */
    private void refreshAdapter(){

        if (members != null && members.size() > 0) {
            if(memberAdapter != null) memberAdapter.setItems(members);
        }

    }

    public void setListener(MemberSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Safe to call before the view exists; the filtered list is stored and shown when initView
     * runs refreshAdapter.
     */
    public void setMembers(List members){


        removeSelfFromList(members);
        refreshAdapter();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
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
        rootView = inflater.inflate(R.layout.U2, container, false);
        rootView.setClickable(true);
        initView(rootView);

        Log.d("wombat-->", "onCreateView MemberSelectFragment");

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Holds its own list of RoomMemberModel rows, replaced wholesale by setItems, and binds each
     * row's truncated name and avatar.
     */
    public static class GiftMemberAdapter extends BaseAdapter {

        private List items = new ArrayList();
        private Context context;

        public GiftMemberAdapter(Context context) {

            this.context = context;

        }

        @Override
        public int getCount() {
            return items.size();

        }

        /**
         * The row id is the member's user id.
         */
        @Override
        public long getItemId(int position) {
            RoomMemberModel model = (RoomMemberModel) items.get(position);
            return model.getUserId();

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflation and the ViewHolder setup run only when no recycled row is passed in;
            // recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.k3, null);
                final GiftMemberAdapter.ViewHolder holder = new GiftMemberAdapter.ViewHolder();
                holder.nameText = convertView.findViewById(R.id.ma);
                holder.avatar = convertView.findViewById(R.id.la);
                holder.avatar.setMaxBitmapSize(BitmapUtil.dpToPx(50));
                holder.avatar.setDefaultDrawable(R.mipmap.h);
                holder.avatar.setRoundCorners(true, 0);
                convertView.setTag(holder);
            }
            final GiftMemberAdapter.ViewHolder holder = (GiftMemberAdapter.ViewHolder) convertView.getTag();
            final RoomMemberModel memberModel = (RoomMemberModel) items.get(position);
            // A null entry leaves a recycled row showing its previous member's name and avatar.
            if (memberModel != null) {
                // Names are shortened with CommonUtils.truncateString using a limit of 12.
                holder.nameText.setText(CommonUtils.truncateString(memberModel.getUserName(), 12));
                holder.avatar.setImageUrl(memberModel.getHeadIcon());
            }

            return convertView;

        }


        @Override
        public RoomMemberModel getItem(int position) {

            if(items != null && items.size() > position) return (RoomMemberModel) items.get(position);

            return null;
        }

        /**
         * An empty or null list is ignored, so the old rows stay; otherwise clearing, refilling
         * and notifying run inside one runnable posted with BitmapUtil.runOnWorker, and the passed
         * list is read only when that runnable runs.
         */
        public void setItems(final List list) {


            if (CommonUtils.isEmptyCollection(list)) return;

            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    items.clear();
                    items.addAll(list);
                    notifyDataSetChanged();
                }
            });

        }


        /**
         * Caches the name and avatar views of one row so getView does not look them up again on
         * reuse.
         */
        class ViewHolder {

            TextView nameText;
            WebImageView avatar;

        }


    }
}
