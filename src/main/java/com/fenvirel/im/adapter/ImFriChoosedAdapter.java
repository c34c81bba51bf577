/*
 * Shows chosen contacts as a RecyclerView of circular avatars. addContact appends one contact and
 * removeContact takes one out by id, each followed by the matching item notification. Tapping an
 * avatar, unless clicks are disabled, removes that contact and then passes it to the listener. The
 * list given to the constructor is kept and changed in place, so the caller's list sees every
 * addition and removal.
 */
package com.fenvirel.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvirel.im.chat.BaseContact;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选择的联系人列表
 */
public class ImFriChoosedAdapter extends RecyclerView.Adapter<ImFriChoosedAdapter.ViewHolder> {
	private List contacts;
	private OnChoosedContactClickListener listener;

	private boolean clickDisabled = false;
	
	public ImFriChoosedAdapter(final List contacts) {
		this.contacts = contacts;
	}
	
	public void addContact(final BaseContact contact) {
		if (null == contacts) {
			contacts = new ArrayList();
		}
		final int position = contacts.size();
		contacts.add(contact);
		notifyItemInserted(position);
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Skips binding when the list is null or the position is past its last index.
		if (null == contacts || position > (contacts.size() - 1)) {
			return;
		}
		final BaseContact contact = (BaseContact) contacts.get(position);
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clickDisabled) {
					return;
				}
				// Removal runs before the callback, so the listener sees a list that no longer
				// holds this contact.
				removeContact(contact);
				if (null != listener) {
					listener.onContactClicked(contact);
				}
			}
		});
		holder.bindAvatar(contact.gainAvatar());
	}

	@Override
	public int getItemCount() {
		return null == contacts ? 0 : contacts.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with no parent means the XML root's layout_ attributes are not applied to the
		// item view.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.w3, null, false);
		return new ViewHolder(itemView);
	}
	
	public void removeContact(BaseContact contact) {
		if (null == contacts) {
			return;
		}
		BaseContact c = null;
		int position = 0;
		// Matches by id rather than by object, and the first match wins.
		for (int i = 0; i < contacts.size(); i++) {
			c = (BaseContact) contacts.get(i);
			if (c.gainId() == contact.gainId()) {
				position = i;
				break;
			}
			// Reset on each miss, so c is non-null after the loop only when an id matched.
			c = null;
		}
		if (null != c) {
			contacts.remove(c);
			notifyItemRemoved(position);
		}
	}
	
	public void setListener(OnChoosedContactClickListener l) {
		listener = l;
	}
	
	public void setClickDisabled(boolean clickDisabled) {
		this.clickDisabled = clickDisabled;
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public WebImageView avatar;
		
		public ViewHolder(final View itemView) {
			super(itemView);
			avatar = (WebImageView) itemView.findViewById(R.id.mA);
			avatar.setDefaultDrawable(R.mipmap.h);
			avatar.setMaxBitmapSize(avatar.getLayoutParams().width);
		}
		
		public void bindAvatar(final String avatarUrl) {
			avatar.setCircleAvatarImageUrls(avatarUrl);
		}
	}
	
	public interface OnChoosedContactClickListener {
		void onContactClicked(BaseContact baseContact);
	}
}
