/*
 * Adapts a list of troops for a selection list, with each row showing the troop name and a
 * circular avatar built from its avatar URLs. setItems replaces the rows through
 * BitmapUtil.runOnWorker, and item ids come from each troop's own id rather than its position.
 */
package com.fenvirel.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirel.im.table.Troop;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;

public class GroupChooseAdapter extends BaseAdapter {

	class GroupChooseViewHolder {
		public TextView nameText;
		public WebImageView avatarImage;
	}

	private Context context;	
	private List items = new ArrayList();

	
	public GroupChooseAdapter(Context context) {
		this.context = context;		
	} 
	public void setItems(final List items){
    BitmapUtil.runOnWorker(new Runnable() {
      @Override
      public void run() {
        GroupChooseAdapter.this.items.clear();
        GroupChooseAdapter.this.items.addAll(items);
        notifyDataSetChanged();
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
		// Items must be Troop instances, since the id is read through gainId after a cast.
		return ((Troop) items.get(position)).gainId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupChooseViewHolder holder = null;
		if (convertView == null) {
			holder = new GroupChooseViewHolder();
			convertView = View.inflate(context, R.layout.item_group_choose, null);
			holder.avatarImage = (WebImageView) convertView.findViewById(R.id.avatar_image);
			// Caps the decoded bitmap size at the view's width, taken from the layout params of
			// the inflated row.
			holder.avatarImage.setMaxBitmapSize(holder.avatarImage.getLayoutParams().width);
			holder.avatarImage.setDefaultDrawable(R.mipmap.default_avatar);
			holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
			convertView.setTag(holder);
		}
		holder = (GroupChooseViewHolder) convertView.getTag();
		Troop troop = (Troop) items.get(position);
		// A null troop leaves a recycled row showing its previous name and avatar.
		if (troop != null) {
			holder.nameText.setText(troop.gainName());
			holder.avatarImage.setCircleAvatarImageUrls(troop.gainAvatar());
		}
		return convertView;
	}

}
