/*
 * Supplies an ImExpandableListView with one header row per FriendGroup, showing its name and an
 * expand arrow, and one row per BaseContact child with name and round avatar. Group and child
 * counts come from friendGroups, while child rows are read from childContacts by group index, so
 * each index's list there must be at least as long as that group's gainFriends(). Expansion is
 * tracked twice: the list view's own state drives the arrow image, and expandedStates (0 or 1 per
 * group) decides whether a header click expands or collapses. Row clicks and long presses go to
 * the optional listeners set through setChildListener and setGroupListener.
 */
package app.friend.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.im.chat.BaseContact;
import com.fenvirel.im.table.FriendGroup;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ImExpandableListView;
import com.fenvirel.view.WebImageView;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class FriendGroupAdapter extends BaseExpandableListAdapter implements ImExpandableListView.GroupAdapter {

	/**
	 * Keyed by group position as an autoboxed Integer; each value is cast to List<BaseContact> in
	 * getChild.
	 */
	private Hashtable childContacts;
	private List friendGroups;
	private Context context;
	private LayoutInflater inflater;
	private ImExpandableListView listView;

	/**
	 * Group position to 0 for collapsed or 1 for expanded; written only by setGroupExpanded, and a
	 * missing key reads as 0.
	 */
	private HashMap expandedStates = new HashMap();
	private ChildClickListener childListener;
	private GroupLongClickListener groupListener;

	public FriendGroupAdapter(List friendGroups, Hashtable childContacts, Context context, ImExpandableListView listView) {
		this.childContacts = childContacts;
		this.friendGroups = friendGroups;
		this.context = context;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
	}


	private View newGroupView() {
		// With a null root, the layout_ attributes on the layout's root element are not applied at
		// inflation.
		return inflater.inflate(R.layout.E3, null);
	}

	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// 2: last child of the group, 0: collapsed group, 1: otherwise
		final int childCount = getChildrenCount(groupPosition);
		// Checked before the collapsed test, so an empty group asked about its header
		// (childPosition -1) gets 2, because childCount - 1 is also -1; with 3 children,
		// childPosition 2 gives 2 and -1 on a collapsed group gives 0.
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public void setGroupExpanded(int groupPosition, int expanded) {
		expandedStates.put(groupPosition, expanded);
	}

	@Override
	public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
		// Fills the pinned header with the group name, using the same Uc text id as the group row
		// layout.
		String groupData = ((FriendGroup)friendGroups.get(groupPosition)).getGroupName();
		TextView textView = (TextView)header.findViewById(R.id.Uc);

		textView.setText(groupData);
	}

	@Override
	public int isGroupExpanded(int groupPosition) {
		// Any failure, such as a stored value that is not an Integer, falls through to 0, the same
		// as a group never set.
		try{
			if(expandedStates.containsKey(groupPosition)){
				return (Integer)expandedStates.get(groupPosition);
			}			
		}catch (Exception e) {
		}
		return 0;
	}
	private static class ChildViewHolder {
		public WebImageView avatarView; 
		public TextView nameView;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder; 
		if (convertView != null) {
			// A recycled row carries its holder in the tag, so the findViewById lookups run only
			// when a row is first inflated.
			holder = (ChildViewHolder)convertView.getTag();
		} else {
			holder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.F3, null);
			holder.avatarView = (WebImageView) convertView.findViewById(R.id.Rc);
			// Caps the decoded avatar size at the view's width from the inflated layout params.
			holder.avatarView.setMaxBitmapSize(holder.avatarView.getLayoutParams().width);
			holder.avatarView.setDefaultDrawable(R.mipmap.h);

			holder.nameView = (TextView) convertView.findViewById(R.id.Yc);
			convertView.setTag(holder); 
		}
		// Listeners are reattached on every bind because a recycled row may now stand for a
		// different group and child position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (childListener != null) {
					childListener.onChildClick(groupPosition, childPosition, isLastChild);
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (childListener != null) {
					childListener.onChildLongClick(groupPosition, childPosition, isLastChild);
				}
				// Returning true consumes the long press so no click follows it.
				return true;
			}
		});

		BaseContact childData = getChild(groupPosition, childPosition);
		if (null != childData) {
			holder.nameView.setText(childData.gainName());
			holder.avatarView.setCircleAvatarImageUrls(childData.gainAvatar());
		}

		return convertView;
	}


	@Override
	public int getChildrenCount(int groupPosition) {
		try {
			// Only the upper bound is checked; a negative position or a null friend list throws
			// inside the try and is reported as 0 children.
			if (friendGroups!=null && groupPosition < friendGroups.size()) {
				return ((FriendGroup)friendGroups.get(groupPosition)).gainFriends().size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取上下文对象
	 * @return 上下文对象
	 */
	public Context getContext() {
		return context;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (friendGroups!=null && groupPosition < friendGroups.size()) {
			return friendGroups.get(groupPosition);
		}
		return null;
	}

	@Override
	public int getGroupCount() {
		if (friendGroups!=null) {
			return friendGroups.size();
		}
		return 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are always 0 and hasStableIds returns false, so rows are matched by position rather
		// than by id.
		return 0;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newGroupView();
		} 
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (groupListener!=null) {
					groupListener.onGroupLongClick(groupPosition, isExpanded);
				}
				return true;
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles on the adapter's own recorded state, not the list view's; a stored value
				// other than 0 or 1 makes the click do nothing.
				if (isGroupExpanded(groupPosition)==0) {							
					setGroupExpanded(groupPosition, 1);
					listView.expandGroup(groupPosition);
				}else if (isGroupExpanded(groupPosition)==1) {						
					setGroupExpanded(groupPosition, 0);
					listView.collapseGroup(groupPosition);
				}
			}
		});
		String groupData = null;
		TextView textView = (TextView)convertView.findViewById(R.id.Uc);

		ImageView imgView=(ImageView) convertView.findViewById(R.id.Tc);
		// The arrow image follows the list view's isExpanded argument, not expandedStates.
		if (isExpanded) {
			imgView.setImageResource(R.drawable.L);
		}else{
			imgView.setImageResource(R.drawable.M);
		}
		groupData = ((FriendGroup)friendGroups.get(groupPosition)).getGroupName();
		textView.setText(groupData);
		return convertView;
	}

	/**
	 * 收缩所有父项
	 */
	public void collapseAll() {
		int groupSize = getGroupCount();
		// Only the list view is collapsed; expandedStates keeps its values, so a later header
		// click still reads the old recorded state.
		for (int position = 0; position < groupSize; ++position) {
			listView.collapseGroup(position);
		}
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public BaseContact getChild(int groupPosition, int childPosition) {
		// Throws if the group key is missing, since the null list is then dereferenced, or if
		// childPosition is past the end of that list.
		return ((List<BaseContact>) childContacts.get(groupPosition)).get(childPosition);
	}

	public List getFriendGroups() {
		return this.friendGroups;
	}

	public void setChildListener(ChildClickListener childListener) {
		this.childListener = childListener;
	}

	public void setGroupListener(GroupLongClickListener groupListener) {
		this.groupListener = groupListener;
	}

	/**
	 * Both calls receive the positions and last-child flag captured when the row was last bound.
	 */
	public interface ChildClickListener {
		void onChildClick(int groupPosition, int childPosition, boolean isLastChild);
		void onChildLongClick(int groupPosition, int childPosition, boolean isLastChild);
	}

	/**
	 * Called on a header long press with the isExpanded value from that header's last bind.
	 */
	public interface GroupLongClickListener {
		void onGroupLongClick(int groupPosition, boolean isExpanded);
	}
}
