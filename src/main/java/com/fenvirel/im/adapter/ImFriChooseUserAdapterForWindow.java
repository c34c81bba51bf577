/*
 * Lists contacts in sections for a window layout and lets the user tick them. Ticks are stored
 * only in each contact's temp flag: nothing is reported, and check box visibility is never changed
 * here. Rows come from layout v3, which adds a header row view that is shown and hidden together
 * with the header text. getSections builds the maps that getPositionForSection and
 * getSectionForPosition read, so it must run before them. The list starts empty rather than null.
 */
package com.fenvirel.im.adapter;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenvirel.im.chat.BaseContact;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class ImFriChooseUserAdapterForWindow extends BaseAdapter implements SectionIndexer {
	private SparseIntArray positionSections;
	private SparseIntArray sectionPositions;
	private List contacts = new ArrayList();

	public ImFriChooseUserAdapterForWindow() {
	}

	private static void toggleTempFlag(BaseContact contact) {
		int flag = contact.gainTempFlag() == 1 ? 0 : 1;
		contact.allotTempFlag(flag);
	}

	/**
	 * Only row 0 can show the fixed type-1 label; a later row that starts a new group always shows
	 * its own header text, even for a type 1 contact. The header row view always follows the
	 * header's visibility.
	 */
	private void bindHeader(int position, WindowContactHolder holder) {
		BaseContact contact = getItem(position);
		String header = contact.gainHeader();
		if (position == 0) {
			holder.header.setVisibility(View.VISIBLE);
			if (contact.gainType() == 1) {
				holder.header.setText(SlothChat.getInstance().getAppContext()
						.getString(ChatConfig.CLOSE_TROOP_FUNCTION ? R.string.o9 : R.string.h9));
			} else {
				holder.header.setText(header);
			}
			holder.headerRow.setVisibility(View.VISIBLE);
			return;
		}
		String PreHeader = getItem(position - 1).gainHeader();
		if (null != PreHeader && PreHeader.equals(header)) {
			holder.header.setVisibility(View.GONE);
			holder.headerRow.setVisibility(View.GONE);
		} else {
			holder.header.setVisibility(View.VISIBLE);
			holder.header.setText(header);
			holder.headerRow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public BaseContact getItem(int position) {
		if (null == contacts) {
			return null;
		}
		return (BaseContact) contacts.get(position);
	}

	@Override
	public int getCount() {
		return null == contacts ? 0 : contacts.size();
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public int getPositionForSection(int section) {
		// A section not in the map gives 0, the SparseIntArray default.
		return sectionPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return positionSections.get(position);
	}

	/**
	 * Builds the maps read by getPositionForSection and getSectionForPosition. For example,
	 * headers [x, A, A, B] give sections ["搜", A, B], with rows 1–2 in section 1 and row 3 in
	 * section 2. A null header stays in the current section.
	 */
	@Override
	public Object[] getSections() {
		sectionPositions = new SparseIntArray();
		positionSections = new SparseIntArray();

		int count = getCount();

		List indexList = new ArrayList();
		indexList.add("搜");

		// Row 0 always opens the fixed first section, whatever its own header is.
		sectionPositions.put(0, 0);
		positionSections.put(0, 0);
		// Each header is compared only with the latest section, so a header that comes back after
		// another one opens a further section with the same name.
		for (int i = 1; i < count; i++) {
			String letter = getItem(i).gainHeader();
			int section = indexList.size() - 1;
			if (letter == null || letter.equals(indexList.get(section))) {
				positionSections.put(i, section);
			} else {
				indexList.add(letter);
				section++;
				sectionPositions.put(section, i);
				positionSections.put(i, section);
			}
		}
		String[] sections = new String[indexList.size()];
		indexList.toArray(sections);
		return sections;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WindowContactHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v3, parent, false);
			holder = new WindowContactHolder();
			holder.avatar = (WebImageView) convertView.findViewById(R.id.l1);
			holder.avatar.setDefaultDrawable(R.mipmap.h);
			holder.avatar.setMaxBitmapSize(holder.avatar.getLayoutParams().width);
			holder.name = (TextView) convertView.findViewById(R.id.BA);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.u3);
			holder.header = (TextView) convertView.findViewById(R.id.Vc);
			holder.headerRow = convertView.findViewById(R.id.Wc);
			convertView.setTag(holder);
		} else {
			holder = (WindowContactHolder) convertView.getTag();
		}
		final BaseContact contact = getItem(position);
		if (null != contact) {
			final String userName = contact.gainName();
			final String userAvatar = contact.gainAvatar();
			int flag = contact.gainTempFlag();
			holder.name.setText(userName);
			if (contact.gainType() == 1) {
				holder.avatar.setCircleAvatarImageUrls(userAvatar);
			} else {
				holder.avatar.setRoundCorners(true, convertView.getResources().getColor(R.color.R));
				holder.avatar.setImageUrl(userAvatar);
			}
			bindHeader(position, holder);
			final CheckBox checkBox = holder.checkBox;
			// Flags 0 and 1 are toggled by a click and 2 is shown checked but locked; unlike the
			// other chooser, there is no checkable test before this.
			switch (flag) {
			case 0:
			case 1:
				if (flag == 1) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
				// A click only flips the flag and sets the box from the new value, so the pick
				// survives redraws through the contact object alone.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleTempFlag(contact);
						if (contact.gainTempFlag() == 0) {
							checkBox.setChecked(false);
						} else {
							checkBox.setChecked(true);
						}
					}
				});
				break;
			case 2:
				checkBox.setChecked(true);
				// Clearing the listener drops a handler a recycled view may still carry from a
				// selectable row.
				convertView.setOnClickListener(null);
				break;
			}// end switch
		}// end if
		return convertView;
	}

	private static class WindowContactHolder {
		WebImageView avatar;
		TextView name;
		CheckBox checkBox;
		TextView header;
		View headerRow;
	}

	public interface OnWindowActionListener {
	}
}
