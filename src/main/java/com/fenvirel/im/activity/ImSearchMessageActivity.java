/*
 * Searches the messages of one conversation, given by the "conv_id" extra, and shows them page by
 * page. A new query stores the keyword and asks for page 1; scrolling to the end asks for the next
 * page with the same keyword. Each request gets its own SearchResultCallback, which writes
 * hasMore, searching and searchResults back to this activity. UpdateResultRunnable then replaces
 * the list for page 1 or appends to it for later pages.
 */
package com.fenvirel.im.activity;

import app.util2.Logger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.util2.BitmapUtil;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.im.adapter.ImSearchMessageAdapter;
import com.fenvirel.im.chat.ImSearchHelp;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.XListView;

import java.util.List;

public class ImSearchMessageActivity extends BaseActivity {

	XListView listView;
	ImSearchMessageAdapter messageAdapter;

	/**
	 * Both are written by SearchResultCallback. searching blocks a second load-more while a
	 * request is still running.
	 */
	boolean hasMore = true;
	boolean searching = false;
	private long conversationId;
	private View emptyView;
	private TextView emptyTextView;

	private int pageIndex = 0;

	/**
	 * Starts empty, so load-more before any typed query keeps paging the initial empty-keyword
	 * results.
	 */
	private String keyword = "";

	@Override
	protected int myLayoutId() {
		return R.layout.W;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.conversationId = getIntent().getLongExtra("conv_id", 0);
		Logger.debug("sloth, convId: " + conversationId);
		emptyView = findViewById(R.id.Pd);
		emptyTextView = findViewById(R.id.Qd);
		listView = findViewById(R.id.Od);

		listView.setHeaderDividersEnabled(true);
		messageAdapter = new ImSearchMessageAdapter(ImSearchMessageActivity.this, conversationId);
		listView.setAdapter(messageAdapter);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new XListView.XListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				if (hasMore && !searching) {
					// The counter is raised before the request, so after page 1 the next loads ask
					// for pages 2, 3 and so on.
					++pageIndex;
					startSearch(keyword, pageIndex);
				}
				// Shows a toast when no more pages remain; the request above is skipped in that
				// case.
				if (!hasMore) {
					BitmapUtil.showToastResId(R.string.ya);
				}
			}
		});

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SlothMsg msg = (SlothMsg) parent.getItemAtPosition(position);
				// Opens the chat at the message's time, but passes this screen's conversationId
				// rather than the message's own id.
				if (msg != null && msg.getConversationId() > 0) {
					Intent intent = new Intent(ImSearchMessageActivity.this, ImChatSearchModeActivity.class);
					intent.putExtra("receiverId", conversationId);
					intent.putExtra("msg_time", msg.getMsgTime());
					Logger.debug("sloth, onItemClick:  " + msg.getContent() + " id: " + msg.getId());
					startActivity(intent);
				}
			}
		});
		// Loads the first page with an empty keyword before the user types anything.
		searchPage("", 1);
	}

	final void showEmptyHint(final int resourceId) {
		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
				emptyTextView.setText(resourceId);
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
			}
		});
	}

	final void showList() {
		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Holds the latest page delivered by the callback. UpdateResultRunnable reads it later, when
	 * it runs.
	 */
	List searchResults;

	private void startSearch(String text, final int page) {
		// Set before the request starts; SearchResultCallback clears it when the result arrives.
		searching = true;
		ImSearchHelp.searchMessage(conversationId, text, page, new SearchResultCallback(this, page));
	}

	@Override
	protected void doSearch(int sType, String text) {

		super.doSearch(sType, text);

		// 加载更多时沿用当前关键字和页码
		keyword = text;
		// A new query always restarts at page 1, so its results replace the list.
		pageIndex = 1;
		startSearch(text, 1);
	}

	@Override
	protected boolean isSearchType() {
		return true;
	}

	@Override
	protected int editTextHint() {
		return R.string.Cg;
	}

	public void searchPage(String text, int page) {
		// A null text starts no request and leaves pageIndex unchanged.
		if (text == null) {
			return;
		} else {
			this.pageIndex = page;
			startSearch(text, pageIndex);
		}
	}
}
