/*
 * Shows a fixed list of search results in the chat message list in place of loaded history.
 * Results are collected in searchResults through setSearchResults or addSearchResults. Each reload
 * override copies them into the inherited messages list only when its scrollToBottom flag is true,
 * and otherwise just refreshes what is already there. All three reloads hand their work to
 * BitmapUtil.runOnWorker.
 */
package com.fenvirel.im.adapter;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;

public class ImMessageAdapterForSearch extends ImMessageAdapter {
	/**
	 * Both setters swap in a new list rather than editing this one in place; volatile makes the
	 * new reference visible to the Runnables that read it.
	 */
	public volatile List searchResults = new ArrayList();

	public ImMessageAdapterForSearch(Context context, long talkerId, final int is_troop, final ListView view) {
		super(context, talkerId, is_troop, view);
	}


	@Override
	public void reloadMessages(final boolean scrollToBottom) {
		BitmapUtil.runOnWorker(new Runnable() {

			public void run() {
				if (scrollToBottom) {
					messages.clear();
					messages.addAll(searchResults);
					notifyDataSetChanged();
				} else {
					notifyDataSetChanged();
				}
			}
		});
	}


	@Override
	public void reloadAndScroll(final boolean scrollToBottom, final int scrollTo) {
		BitmapUtil.runOnWorker(new Runnable() {

			public void run() {
				if (scrollToBottom) {
					messages.clear();
					messages.addAll(searchResults);
					notifyDataSetChanged();
					listView.setSelection(scrollTo);
				} else {
					notifyDataSetChanged();
					listView.setSelection(scrollTo);
				}
			}
		});
	}


	@Override
	public void reloadAndSelect(final boolean scrollToBottom, final boolean scrollToTopic, final int scrollTo) {
		BitmapUtil.runOnWorker(new Runnable() {

			public void run() {
				if (scrollToBottom) {
					messages.clear();
					messages.addAll(searchResults);
					notifyDataSetChanged();
				} else {
					notifyDataSetChanged();
				}
				// Selection order: the topic message when scrollToTopic is set, else scrollTo if
				// it is non-negative, else the last row. For example, scrollTo -1 with 20 messages
				// selects 19, and a topicMsg absent from messages gives indexOf -1.
				int selectTo = 0;
				if (scrollToTopic)
				{
					if (null != topicMsg)
					{
						selectTo = messages.indexOf(topicMsg);
					}

				} else if (scrollTo >= 0) {
					selectTo = scrollTo;

				}
				else selectTo = messages.size() - 1;

				listView.setSelection(selectTo);


			}
		});
	}

	/**
	 * Builds a fresh list and swaps it in, so the previous list is never modified. It returns the
	 * new total, for example 5 new plus 10 current gives 15, and returns 0 only if copying throws.
	 */
	public int addSearchResults(boolean reloadMore, List msgs)
	{
		try {
			// With reloadMore the new messages go before the current results.
			List store = new ArrayList();
			if (reloadMore)
			{
				store.addAll(msgs);
				store.addAll(searchResults);
			}
			else{
				store.addAll(searchResults);
				store.addAll(msgs);
			}
			searchResults = store;
			return searchResults.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void setSearchResults(List msgs)
	{
		searchResults = new ArrayList();
		searchResults.addAll(msgs);
	}

}
