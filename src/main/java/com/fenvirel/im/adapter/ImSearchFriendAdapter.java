/*
 * Backs a search-result list of contacts and sorts it by gainType, highest first, after every
 * append or replace. The list is created lazily; getView shows each contact's name and circular
 * avatar in a recycled row.
 */
package com.fenvirel.im.adapter;

import app.util2.Logger;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirel.im.chat.BaseContact;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImSearchFriendAdapter extends BaseAdapter {
	private List contacts;

	/**
	 * Sorts in place by descending gainType, so types 0, 2, 1 become 2, 1, 0. Collections.sort is
	 * stable, so contacts of equal type keep their insertion order.
	 */
	private void sortContacts()
	{
		if (null != contacts)
		{
			Collections.sort(contacts, new Comparator<BaseContact>() {
				@Override
				public int compare(BaseContact arg0, BaseContact arg1) {
					return arg1.gainType() - arg0.gainType();
				}
			});
		}
	}

	/**
	 * Appended contacts are merged into the sort order rather than staying at the end.
	 */
	public void appendContacts(List cons)
	{
		Logger.log("sloth,---addUpdateView updateView： contacts: "+cons);
		if (null != cons)
		{
			getContacts().addAll(cons);
		}
		sortContacts();
		notifyDataSetChanged();
	}

	public List getContacts() {
		if (null == contacts)
		{
			contacts = new ArrayList();
		}
		return contacts;
	}

	@Override
	public BaseContact getItem(int position) {
		if (null != contacts)
		{
			if (position >=0 && position < contacts.size())
			{
				return (BaseContact) contacts.get(position);
			}
		}
		return null;
	}

	public void replaceContacts(List cons)
	{
		Logger.log("sloth,---adapter updateView： contacts: "+cons);
		// The list is cleared first, so passing null empties it.
		getContacts().clear();
		if (null != cons)
		{
			getContacts().addAll(cons);
		}
		sortContacts();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (null != contacts)
		{
			count = contacts.size();
		}
		return count;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		FriendViewHolder conViewHolder = null;
		// The holder is created only together with a freshly inflated view, so every recycled
		// convertView is expected to carry a FriendViewHolder tag.
		if ( null == convertView)
		{
			conViewHolder = new FriendViewHolder();
			view = View.inflate(parent.getContext(), R.layout.item_search_friend, null);
			conViewHolder.avatarView = (WebImageView) view.findViewById(R.id.friend_avatar);
			conViewHolder.avatarView.setDefaultDrawable(R.mipmap.default_avatar);
			conViewHolder.avatarView.setMaxBitmapSize(conViewHolder.avatarView.getLayoutParams().width);
			conViewHolder.nameView = (TextView) view.findViewById(R.id.friend_name);
			view.setTag(conViewHolder);

		}else{
			view =convertView;
			conViewHolder = (FriendViewHolder) view.getTag();
		}
		BaseContact contact = getItem(position);
		// A null item leaves the recycled row's previous name and avatar in place.
		if ( null != contact )
		{
			conViewHolder.nameView.setText(contact.gainName());
			conViewHolder.avatarView.setCircleAvatarImageUrls(contact.gainAvatar());
		}

		return view;
	}




	private static class FriendViewHolder{
		TextView nameView;
		WebImageView avatarView;
	}

}
