/*
 * Shows contacts in a sectioned list with avatar, name, group header and a check box that can be
 * hidden, and records picks in each contact's temp flag. getView binds each row; when checkable,
 * it attaches a click handler that toggles the flag and reports each change to the listener. In
 * single-choice mode the handler first clears the contact picked before. getSections fills two
 * maps between section numbers and row positions. getPositionForSection and getSectionForPosition
 * only read those maps, so getSections must run first. Headers are grouped only by comparing
 * neighbouring rows, so equal headers merge into one group only when they sit next to each other.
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

import app.util2.BitmapUtil;
import app.util2.ToastUtils;

import com.fenvirel.im.chat.BaseContact;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class ImFriChooseUserAdapter extends BaseAdapter implements SectionIndexer {
	private List contacts;
	private OnContactSelectListener listener;
	/**
	 * The one contact picked in single-choice mode, or null when none is; only the click handler
	 * reads and writes it.
	 */
	private BaseContact selectedContact = null;
	private boolean singleChoice = false;

	private boolean checkable;
	/**
	 * Row position to section index, filled by getSections.
	 */
	private SparseIntArray positionSections;
	/**
	 * Section index to the first row of that section, filled by getSections.
	 */
	private SparseIntArray sectionPositions;

	/**
	 * With a null list, contacts stays null and checkable stays false, so getCount returns 0.
	 */
	public ImFriChooseUserAdapter(final List contacts, boolean checkable) {
		if (null != contacts) {
			this.contacts = new ArrayList();
			this.contacts.addAll(contacts);
			this.checkable = checkable;
		}
	}

	private static void toggleTempFlag(BaseContact contact) {
		int flag = contact.gainTempFlag() == 1 ? 0 : 1;
		contact.allotTempFlag(flag);
	}

	/**
	 * Row 0 always shows a header; a later row shows one only when the previous row's header is
	 * null or differs from its own. Contacts of type 1 get a string resource picked by
	 * ChatConfig.CLOSE_TROOP_FUNCTION instead of their own header.
	 */
	private void bindHeader(int position, ContactHolder holder) {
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
			return;
		}
		String PreHeader = getItem(position - 1).gainHeader();
		if (null != PreHeader && PreHeader.equals(header)) {
			holder.header.setVisibility(View.GONE);
		} else {
			holder.header.setVisibility(View.VISIBLE);
			if (contact.gainType() == 1) {
				holder.header.setText(SlothChat.getInstance().getAppContext()
						.getString(ChatConfig.CLOSE_TROOP_FUNCTION ? R.string.o9 : R.string.h9));
			} else {
				holder.header.setText(header);
			}
		}
	}

	@Override
	public int getCount() {
		return null == contacts ? 0 : contacts.size();
	}

	@Override
	public BaseContact getItem(int position) {
		if (null == contacts) {
			return null;
		}
		return (BaseContact) contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public int getPositionForSection(int section) {
		// Reads the map built by getSections; a section not in it gives 0, the SparseIntArray
		// default.
		return sectionPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return positionSections.get(position);
	}

	@Override
	public Object[] getSections() {
		sectionPositions = new SparseIntArray();
		positionSections = new SparseIntArray();

		int count = getCount();

		List indexList = new ArrayList();
		// Section 0 is this fixed label and always starts at row 0, whatever header row 0 has.
		indexList.add(SlothChat.getInstance().getAppContext().getString(R.string.N9));

		sectionPositions.put(0, 0);
		positionSections.put(0, 0);
		// Each header is compared only with the last section. For example, headers [x, A, A, B, A]
		// give sections [label, A, B, A], and rows 1, 3 and 4 start sections 1, 2 and 3. A null
		// header stays in the current section.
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

		ContactHolder holder;

		if (null == convertView) {

			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.u3, parent, false);

			holder = new ContactHolder();

			holder.avatar = (WebImageView) convertView.findViewById(R.id.l1);
			holder.avatar.setDefaultDrawable(R.mipmap.h);
			holder.avatar.setMaxBitmapSize(holder.avatar.getLayoutParams().width);
			holder.name = (TextView) convertView.findViewById(R.id.BA);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.u3);
			holder.header = (TextView) convertView.findViewById(R.id.Vc);

			convertView.setTag(holder);

		} else {

			holder = (ContactHolder) convertView.getTag();
		}

		final BaseContact contact = getItem(position);

		if (null != contact) {

			final String userName = contact.gainName();
			final String userAvatar = contact.gainAvatar();
			int flag = contact.gainTempFlag();

			holder.name.setText(userName);
			// Type 1 contacts get a circular avatar; all others get rounded corners drawn with
			// colour R and a plain image URL.
			if (contact.gainType() == 1) {
				holder.avatar.setCircleAvatarImageUrls(userAvatar);
			} else {
				holder.avatar.setRoundCorners(true, convertView.getResources().getColor(R.color.R));
				holder.avatar.setImageUrl(userAvatar);
			}
			bindHeader(position, holder);

			final CheckBox checkBox = holder.checkBox;
			checkBox.setVisibility(checkable ? View.VISIBLE : View.INVISIBLE);

			// Non-checkable rows return here, before the flag is read into the check box and
			// before any click handler is set.
			if (!checkable) {
				return convertView;
			}

			switch (flag) {

			case 0:
			case 1:
				if (flag == 1) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Single choice has three cases. With nothing selected, the click selects
						// this contact. On a different contact, it deselects the old one and
						// reports it, then selects the new one and reports that. On the same
						// contact, it deselects it and leaves nothing selected.
						if (singleChoice) {

							if (selectedContact == null) {
								// 目前没有选中的则选中
								toggleTempFlag(contact);
								if (contact.gainTempFlag() == 0) {
									checkBox.setChecked(false);
								} else {
									checkBox.setChecked(true);
								}
								selectedContact = contact;
								if (null != listener) {
									listener.onContactSelected(contact);
								}
							} else {

								if (selectedContact.gainId() != contact.gainId()) {
									// 选中的和选中的不是同一个
									toggleTempFlag(selectedContact); // 取消原来的
									if (null != listener) {
										listener.onContactSelected(selectedContact); // 更新选中信息
									}
									toggleTempFlag(contact); // 选中新选中的
									if (contact.gainTempFlag() == 0) {
										checkBox.setChecked(false);
									} else {
										checkBox.setChecked(true);
									}
									selectedContact = contact; // 更新选中信息
									if (null != listener) {
										listener.onContactSelected(contact); // 更新选中信息
									}
									// A full redraw is needed because the old contact's check box
									// sits in another row that this handler holds no reference to.
									notifyDataSetChanged();
								} else {
									// 同一个
									toggleTempFlag(contact); // 取消
									if (contact.gainTempFlag() == 0) {
										checkBox.setChecked(false);
									} else {
										checkBox.setChecked(true);
									}
									selectedContact = null; // 更新为 没有选中
									if (null != listener) {
										listener.onContactSelected(contact); // 更新选中信息
									}
								}
							}

						} else {
							// 多选
							toggleTempFlag(contact);
							if (contact.gainTempFlag() == 0) {
								checkBox.setChecked(false);
							} else {
								checkBox.setChecked(true);
							}
							if (null != listener) {
								listener.onContactSelected(contact);
							}
						}

					}
				});
				break;

			case 2:
				checkBox.setChecked(true);
				convertView.setOnClickListener(null);
				break;
			}// end switch
		}// end if

		return convertView;
	}

	/**
	 * The work is handed to ToastUtils.runOnWorker. It removes the row only if position is below
	 * getCount and that row's id equals userId; otherwise it passes string ge to
	 * BitmapUtil.showToastResId. The id check stops a stale position from removing a different
	 * contact.
	 */
	public void removeContact(final int position, final long userId) {

		ToastUtils.runOnWorker(new Runnable() {

			@Override
			public void run() {

				if (position < getCount() && getItem(position).gainId() == userId) {

					contacts.remove(position);
					notifyDataSetChanged();
				} else {
					BitmapUtil.showToastResId(R.string.ge);
				}
			}
		});
	}

	public void setListener(OnContactSelectListener l) {
		listener = l;
	}

	public void setSingleChoice(boolean singleChoice) {
		this.singleChoice = singleChoice;
	}

	/**
	 * Sets the flag directly, for example 2 to show the row checked and locked, and then redraws
	 * every row.
	 */
	public void setTempFlag(BaseContact contact, int tempFlag) {
		contact.allotTempFlag(tempFlag);
		notifyDataSetChanged();
	}

	private static class ContactHolder {
		WebImageView avatar;
		TextView name;
		CheckBox checkBox;
		TextView header;
	}

	/**
	 * Refills the adapter's own list in place and redraws, so the list object set up by the
	 * constructor is kept.
	 */
	public void replaceContacts(List contacts) {
		this.contacts.clear();
		this.contacts.addAll(contacts);
		notifyDataSetChanged();
	}

	public interface OnContactSelectListener {
		void onContactSelected(BaseContact baseContact);
	}
}
