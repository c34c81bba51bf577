/*
 * Base screen for the app's activities. onCreate either builds a title bar and places the subclass
 * layout below it, or sets the subclass view alone when needTitleBar() is false. The title bar is
 * either a plain bar with three right image buttons and a text button, or a search bar. Subclasses
 * steer it through overridable hooks such as isSearchType, myLayoutId, myTitleBarMenus and
 * onTitleBarMenuClicked. Menu items that do not fit on the bar go to a floating action menu and a
 * popup list, and one shared click listener handles them. The class also applies locale and skin
 * settings, and finishes the activity when the broadcast named by SlothChat.getLoginOnOtherPhone()
 * arrives.
 */
package com.fenvirel.base;

import app.common.DeviceCapabilityChecker;

import actionsheet.MenuItemView;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.SkinAppCompatDelegateImpl;

import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.view.FloatButton.FloatingActionButton;
import com.fenvirel.view.FloatButton.FloatingActionsMenu;
import com.fenvirel.view.RightImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import skin.SkinManager;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DarkModeUtil;
import app.util2.LocaleHelper;
import app.util2.Logger;

public class BaseActivity extends AppCompatActivity {

	/**
	 * mBaseLayout is the root from the title layout resource; the subclass content and the
	 * floating menu are added to it. Both fields stay null when needTitleBar() is false.
	 */
	private RelativeLayout mBaseTitleLayout, mBaseLayout;
	private ImageView mSearchButton; // 按钮
	private EditText mSearchEditText; // 搜索输入框
	private TextView mTitleTextView; // 导航栏标题
	private Button mRightTextButton; // 右键
	/**
	 * Three buttons filled by updateToolbarMenu; null in search mode or without a title bar.
	 */
	private RightImageView[] mRightImageButtons; // 右图片
	private ImageView mLeftImageButton; // 左键功能键
	private ProgressDialog mProgressDialog;
	private BroadcastReceiver mReceiver;
	private PopupWindow mPopupWindow;

	/**
	 * Icon for the overflow button on the bar and the default add-button icon of the floating
	 * menu; subclasses may replace it before the menus are built.
	 */
	protected int theMoreMenuResId = R.drawable.ic_title_more;

	public RightImageView[] getmRightImageButtons() {
		return this.mRightImageButtons;
	}

	private FloatingActionsMenu fabMenu;

	/**
	 * Buttons created by setFabMenu and kept for reuse across calls; entry i is the i-th button
	 * added to fabMenu.
	 */
	private List<RightImageView> fabList = new ArrayList<RightImageView>();

	public EditText getSearchEditText() {
		return mSearchEditText;
	}

	public View getBaseLayout() {
		return mBaseLayout;
	}

	public void showProgress(){

		showProgress(null);
	}
	/**
	 * The dialog is created once and reused. Repeated calls only update the message, which falls
	 * back to the loading string when null, and show it if hidden.
	 */
	public void showProgress(final CharSequence message){
		BitmapUtil.runOnWorker(new Runnable() {
			public void run() {

				if(mProgressDialog==null){
					mProgressDialog = new ProgressDialog(BaseActivity.this, R.style.progress_dialog);
					mProgressDialog.setCanceledOnTouchOutside(false);
				}

				mProgressDialog.setMessage(message==null?getString(R.string.loading):message);
				if(!mProgressDialog.isShowing()){
					mProgressDialog.show();
				}
			}
		});
	}

	/**
	 * Does nothing if the dialog was never created or is already hidden.
	 */
	public void dismissProgress(){
		BitmapUtil.runOnWorker(new Runnable() {
			public void run() {
				if(mProgressDialog!=null&&mProgressDialog.isShowing()){

					mProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * fabMenu exists only after setFabMenu has run; onPause checks this before calling.
	 */
	public void collapseFabMenu(boolean immediately){
		if (immediately)
		{
			fabMenu.collapseImmediately();
		}
		else
		{
			fabMenu.collapse();
		}
	}

	public void expandFabMenu(){
		fabMenu.expand();
	}
	public void setFabMenu(List<LabelItem> items, View.OnClickListener onClickListener) {
		setFabMenu(items, onClickListener,theMoreMenuResId);
	}
	public void setFabMenu(List<LabelItem> items, int drawMenuId) {
		setFabMenu(items, null,drawMenuId);
	}
	/**
	 * Buttons are laid out in reverse: button i shows items[itemSize-1-i]. Buttons in fabList are
	 * reused and the list only grows; surplus buttons leave the menu but stay in fabList. items
	 * and each item's getText() must be non-null.
	 */
	public void setFabMenu(List<LabelItem> items, View.OnClickListener onClickListener,int drawMenuId){
		int itemSize = items.size();
		// The first call builds the menu, reports expansion as onTitleBarMenuClicked(-1) and pins
		// it to the top right of mBaseLayout, so a title bar layout must exist.
		if(fabMenu ==null){
			fabMenu = new FloatingActionsMenu(BaseActivity.this);
			fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
				@Override
				public void onMenuExpanded() {
					onTitleBarMenuClicked(-1);
				}

				@Override
				public void onMenuCollapsed() {

				}
			});
			fabMenu.setFullScreen(true);


			RelativeLayout.LayoutParams fabMenuRParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			fabMenuRParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			fabMenuRParams.setMargins(0, BitmapUtil.dpToPx(7), BitmapUtil.dpToPx(4), 0);
			mBaseLayout.addView(fabMenu, fabMenuRParams);

		}else{//判断是否需要删除面板中原有数据
			// Later calls drop surplus buttons from the end: with 5 buttons and 3 items, fabList
			// entries 4 and 3 are removed.
			int count = fabMenu.getFABCount();
			if(itemSize<count){
				for(int i=0;i<count-itemSize;i++){
					fabMenu.removeButton(fabList.get(count-1-i));
				}
			}
		}
		// A value of 0 keeps the current add-button icon.
		if(drawMenuId!=0){
			fabMenu.setAddButtonResId(drawMenuId);
		}

		RightImageView imageView;
		FloatingActionButton fab;

		int badgeTotalCount = 0;
		// Stays true only if every item reused an existing button; refreshLables then updates the
		// reused labels.
		boolean needFabMenuRefresh = true;
		for (int i = 0; i < itemSize; i++) {

			if(i>fabList.size()-1){
				fab = new FloatingActionButton(this);
				imageView = new RightImageView(getApplicationContext(),true);
				fab.setSize(0);
				imageView.setImageView(fab);
				fabList.add(imageView);

			}else{
				imageView = fabList.get(i);
				imageView.reset();
				fab= (FloatingActionButton) imageView.getChildAt(0);
			}


			// A shared listener, as updateToolbarMenu passes, finds the item through the tag set
			// below; otherwise each button reports its item's position in items.
			if(onClickListener!=null)
			{
				fab.setOnClickListener(onClickListener);
			}else
			{
				final int index = itemSize-i-1;
				fab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap on a collapsed menu only opens it; a tap on an open one reports
						// the item and then collapses the menu.
						if (fabMenu.isExpanded()) {
							onFabMenuClicked(index);
							collapseFabMenu(false);
						} else {
							fabMenu.expand();
						}
					}
				});
			}

			LabelItem label = items.get(itemSize-i-1);

			// The tag carries the primary value so mClickListener can match it against
			// myTitleBarMenus().
			fab.setTag(label.getPrimaryValue());
			fab.setIcon(label.getSecondaryValue());
			fab.setTitle(label.getText().toString());

			imageView.setUnreadCount(label.getBadgeCount());
			badgeTotalCount+=imageView.getUnreadCount();
			// Only buttons beyond the menu's current count are added; reused ones are already in
			// it.
			if (i > fabMenu.getFABCount() - 1) {
				fabMenu.addButton(imageView);
				needFabMenuRefresh = false;
			}
		}
		if(needFabMenuRefresh){
			fabMenu.refreshLables();
		}
		// Badge counts of all items are summed, e.g. 2, 0 and 3 give 5.
		this.fabMenu.setMoreUnreadCount(badgeTotalCount);

		// Each rebuild leaves the menu collapsed.
		this.fabMenu.collapseImmediately();

	}
	public void setFabMenuVisibility(int visibility)
	{
		if(fabMenu != null)
		{
			fabMenu.setVisibility(visibility);
		}
	}


	// 显示浮动条
	protected void showTitle() {

		if (mBaseTitleLayout != null && mBaseTitleLayout.getVisibility() != View.VISIBLE) {
			mBaseTitleLayout.setVisibility(View.VISIBLE);
		}
	}

	// 隐藏浮动条
	protected void dismissTitle() {

		if (mBaseTitleLayout != null && mBaseTitleLayout.getVisibility() == View.VISIBLE) {
			mBaseTitleLayout.setVisibility(View.GONE);

		}

	}

	/**
	 * Passed to LocaleHelper.wrapContext in attachBaseContext and onConfigurationChanged;
	 * subclasses override it.
	 */
	protected boolean getCreateNewContext(){return true;}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug("ac_life onCreate" + String.valueOf(this.getClass()));
		// Orientation is fixed before super.onCreate, from shouldLandscape().
		setRequestedOrientation(shouldLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		// Content draws under a transparent status bar with dark status icons.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// Setting scaledDensity to density makes sp sizes equal dp, so the system font scale does
		// not enlarge text; onRestart repeats this.
		dm.scaledDensity = dm.density;

		boolean isSearchTitle = this.isSearchType();

		if (this.needTitleBar()) {
			setContentView(isSearchTitle ? (R.layout.base_search_title_activity) : R.layout.base_title_activity);

			mBaseLayout = (RelativeLayout) findViewById(R.id.base_layout);
			mBaseTitleLayout = (RelativeLayout) findViewById(R.id.base_title_layout);
			RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rparams.addRule(RelativeLayout.BELOW, R.id.base_title_layout);

			final int layoutId = myLayoutId();
			// A positive layout id wins; otherwise myLayoutView() must return a view.
			if(layoutId > 0){
				View v = View.inflate(this, layoutId, null);
				mBaseLayout.addView(v, rparams);
			}
			else{
				mBaseLayout.addView(this.myLayoutView(), rparams);

			}
			mLeftImageButton = (ImageView) this.findViewById(R.id.title_left_button);
			// The left button and the title text both go to onNavigationClick, which defaults to
			// onBackPressed.
			mLeftImageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onNavigationClick(v);
				}
			});

			if (!isSearchTitle) {
				int imgCount = 3;
				mRightImageButtons = new RightImageView[imgCount];

				// the right image buttons use consecutive view ids
				for (int i = 0; i < imgCount; i++) {
					mRightImageButtons[i] = (RightImageView) this.findViewById(R.id.title_right_image + i);
					mRightImageButtons[i].setOnClickListener(mClickListener);
				}
				mTitleTextView = (TextView) findViewById(R.id.title_text);
				mTitleTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onNavigationClick(v);

					}
				});
				mRightTextButton = (Button) findViewById(R.id.title_right_text);
				mRightTextButton.setOnClickListener(mClickListener);
				// Runs after all three image buttons and the text button are found, since it uses
				// them.
				this.updateToolbarMenu();
			} else {
				mSearchButton = (ImageView) findViewById(R.id.search_button);
				mSearchEditText = (EditText) findViewById(R.id.search_edit_text);
				mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

						// Only the keyboard's search action calls doSearch with type 0; returning
						// false leaves the default editor handling in place.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							doSearch(0, mSearchEditText.getEditableText().toString());
							BitmapUtil.hideKeyboard(BaseActivity.this);
						}
						return false;
					}
				});
				mSearchButton.setTag(-1);
				mSearchButton.setOnClickListener(mClickListener);
				// A value of -1 from editTextHint() keeps the layout's own hint.
				if (this.editTextHint() != -1)
					mSearchEditText.setHint(this.editTextHint());
			}
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			View layout = this.myLayoutView();
			// Without a title bar myLayoutView() is tried first, then myLayoutId(); if both give
			// nothing, no content view is set.
			if(layout == null && this.myLayoutId() != 0)
				layout = View.inflate(this, this.myLayoutId(), null);
			if(layout != null)
				setContentView(layout);
		}

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				BitmapUtil.runOnWorker(new Runnable(){

					@Override
					public void run() {
						finish();
					}

				});

			}
		};

		IntentFilter mFileter = new IntentFilter(SlothChat.getInstance().getLoginOnOtherPhone());
		// The receiver is registered as not exported and is unregistered in onDestroy.
		mFileter.setPriority(1000);
		registerReceiver(mReceiver, mFileter, Context.RECEIVER_NOT_EXPORTED);
	}



	public boolean shouldLandscape(){return false;}

	@Override
	protected void onRestart() {
		Logger.debug("ac_life onRestart" + String.valueOf(this.getClass()));
		super.onRestart();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		dm.scaledDensity = dm.density;

	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.debug("ac_life onStart" + String.valueOf(this.getClass()));

	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug("ac_life  onResume" + String.valueOf(this.getClass()));
		// The resumed activity is registered with SessionManager and cleared again in onPause;
		// analytics resume and pause follow the same pairing.
		SessionManager.getInstance().setActivity(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result of the screen capture permission request
		if (requestCode == 19) {
			ScreenShareController.getInstance().onCaptureResult(resultCode == RESULT_OK, data);
			Logger.info("SSC \u83b7\u53d6\u5b8c\u5f55\u5236\u51ed\u8bc1 \u662f\u5426\u56de\u5230\u540e\u53f0 "
					+ ScreenShareController.getInstance().moveToBackAfterCapture);
			// The flag is used once: the task moves to the background only when the flag is set
			// and DeviceCapabilityChecker.isSupported returns false, and the flag is reset either
			// way.
			if (ScreenShareController.getInstance().moveToBackAfterCapture) {
				if (!DeviceCapabilityChecker.isSupported(this)) {
					moveTaskToBack(true);
				}
				ScreenShareController.getInstance().moveToBackAfterCapture = false;
			}
		}
	}



	@Override
	public void setTitle(int title) {

		// Titles are ignored in search mode or without a title bar, as mTitleTextView is then
		// null.
		if (mTitleTextView != null)
			mTitleTextView.setText(title);
	}

	@Override
	public void setTitle(CharSequence title) {
		if (mTitleTextView != null)
			mTitleTextView.setText(title);
	}

	/**
	 * Subclasses return their menu items; null or empty hides the image buttons. Each item's
	 * primary value serves both as its icon resource and as its click tag.
	 */
	protected List<LabelItem> myTitleBarMenus() {
		return null;

	}

	/**
	 * String resource for the right text button, used only when there are no menu items; 0 hides
	 * the button, a negative value leaves it unchanged.
	 */
	protected int myTitleBarTextMenu() {
		return 0;

	}

	/**
	 * Number of title bar slots; when items overflow, one slot becomes the more button, so
	 * showedCount - 1 items stay on the bar.
	 */
	protected int showedTitleBarMenuCount() {
		return 3;

	}

	/**
	 * Receives the item's position in myTitleBarMenus(), -1 when the floating menu opens, or 9 for
	 * the right text button.
	 */
	protected void onTitleBarMenuClicked(int index) {

	}
	protected void onFabMenuClicked(int index) {

	}

	/**
	 * Shared by the image buttons, the text and search buttons, popup rows and floating menu
	 * buttons; it is created with the instance, before onCreate wires views to it.
	 */
	private View.OnClickListener mClickListener = new OnNoMultiClickListener(200) {

		@Override
		public void onNoMultiClick(View v) {
			// Identity checks come first, so the search button's -1 tag never reaches the overflow
			// branch.
			if (v == mSearchButton) {
				doSearch(0, mSearchEditText.getEditableText().toString());
			} else if (v == mRightTextButton) {
				onTitleBarMenuClicked(9);
			} else if (v.getTag() != null && ((Integer) v.getTag() == -1)) {

				// Tag -1 marks the overflow button; the popup opens 10dp below the first image
				// button.
				mPopupWindow.showAsDropDown(mRightImageButtons[0], 0, BitmapUtil.dpToPx(10));
			} else {
				int whichIndex = (Integer) v.getTag();
				// Relies on myTitleBarMenus() returning the same non-null list the buttons were
				// built from.
				int totalCount = myTitleBarMenus().size();

				// True when a collapsed floating menu exists, in which case an overflow item opens
				// it instead of being reported; otherwise the popup and menu are closed first.
				boolean expandFabMenu = fabMenu!=null&&!fabMenu.isExpanded();

				if(!expandFabMenu)
				{
					if(mPopupWindow != null && mPopupWindow.isShowing())
						mPopupWindow.dismiss();

					if(fabMenu != null)
					{
						fabMenu.collapse();
					}
				}

				for (int i = 0; i < totalCount; i++) {
					if (myTitleBarMenus().get(i).getPrimaryValue() == whichIndex) {
						int index = i;
						// Positions from showedCount - 1 on are overflow items; with 3 slots and 5
						// items, positions 2 to 4 open a collapsed menu and report -1.
						if(index > showedTitleBarMenuCount() - 2 && totalCount > showedTitleBarMenuCount() )
						{
							if(expandFabMenu)
							{
								fabMenu.expand();
								onTitleBarMenuClicked(-1);
								break;
							}
						}
						final int finalIndex = index;
						// Reported after a 100 ms delay.
						BitmapUtil.postToMainDelayed(new Runnable() {
							@Override
							public void run() {
								onTitleBarMenuClicked(finalIndex);
							}
						},100);

						break;
					}
				}
			}
		}
	};

	protected int editTextHint() {
		return -1;
	}

	protected void updateToolbarMenu() {
		List<LabelItem> menuList = this.myTitleBarMenus();
		// With no items all image buttons are cleared and the popup rows removed, and only the
		// text button may show.
		if (CommonUtils.isEmptyCollection(menuList)) {

			for (int i = 0; i < 3; i++) {
				this.mRightImageButtons[i].setVisibility(View.GONE);
				this.mRightImageButtons[i].setImageDrawable(null);
				this.mRightImageButtons[i].setOnClickListener(null);
			}
			if(mPopupWindow != null && mPopupWindow.getContentView() != null)
				((LinearLayout)mPopupWindow.getContentView()).removeAllViews();
			int textRes = myTitleBarTextMenu();

			if(textRes > 0)
			{
				mRightTextButton.setText(textRes);
				mRightTextButton.setVisibility(View.VISIBLE);
			}
			else if(textRes == 0){
				mRightTextButton.setVisibility(View.GONE);
			}
			return ;
		}
		else
		{

			mRightTextButton.setVisibility(View.GONE);
		}

		int showedCount  =showedTitleBarMenuCount();
		int totalCount = menuList.size();
		// m is the number of slots in use: 5 items and 3 slots give 3, 2 items give 2.
		int m = showedCount < totalCount ? showedCount : totalCount;

		for (int i = 0; i < 3; i++) {

			if(i < m){
				this.mRightImageButtons[i].setVisibility(View.VISIBLE);
				// With overflow, button 0 becomes the more button tagged -1, but is left
				// invisible.
				if(i == 0 && totalCount > m){
					this.mRightImageButtons[i].setImageResource(theMoreMenuResId);
					this.mRightImageButtons[i].setTag(-1);
					this.mRightImageButtons[i].setVisibility(View.INVISIBLE);
				}else{
					int index = totalCount > showedCount ?showedCount:totalCount;
					// Button i shows item m - 1 - i: with 5 items and 3 slots, buttons 1 and 2
					// show items 1 and 0; with 2 items, buttons 0 and 1 show items 1 and 0.
					LabelItem item = menuList.get(index - 1 - i);
					this.mRightImageButtons[i].setImageResource(item.getPrimaryValue());
					this.mRightImageButtons[i].setTag(item.getPrimaryValue());
				}

				this.mRightImageButtons[i].setOnClickListener(mClickListener);
			}
			else{
				this.mRightImageButtons[i].setVisibility(View.GONE);
				this.mRightImageButtons[i].setImageDrawable(null);
				this.mRightImageButtons[i].setOnClickListener(null);
				this.mRightImageButtons[i].setTag(null);
			}
		}

		// Overflow items, from position showedCount - 1 to the end, go to the floating menu; the
		// same range fills the popup.
		if(totalCount > showedCount){
			List<LabelItem> fabList = new ArrayList<>();
			for(int i = showedCount - 1; i < totalCount; i++)
			{
				fabList.add(myTitleBarMenus().get(i));
			}

			setFabMenu(fabList, mClickListener);

			setFabMenuVisibility(View.VISIBLE);
		}
		else{
			setFabMenuVisibility(View.GONE);
		}

		fillPopupMenu(menuList, showedCount);
	}

	/**
	 * Builds the popup once and then reuses and trims its rows; without overflow it leaves the
	 * popup unchanged.
	 */
	private void fillPopupMenu(List<LabelItem> menuList, int showedCount)
	{
		int count = menuList.size();
		if(count > showedCount)
		{
			if(mPopupWindow == null)
			{
				mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				mPopupWindow.setFocusable(true);
				// Setting a background drawable lets the focusable popup close when touched
				// outside.
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			}
			LinearLayout layout;
			View view = mPopupWindow.getContentView();

			if(view == null){

				layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);
			}
			else{
				layout = (LinearLayout) view;
			}

			// each menu row is followed by a separator view
			int rowCount = layout.getChildCount() <= 0 ? 0 : (layout.getChildCount() + 1) / 2;
			// When fewer rows are needed, views from the first unneeded row on are removed; 5 rows
			// (9 views) cut to 3 keeps the first 6 views.
			if(count - (showedCount - 1) < rowCount){
				layout.removeViews(2 * (menuList.size()-(showedCount - 1)), layout.getChildCount() - 2 * (menuList.size()-(showedCount - 1)));
			}
			int itemW = BitmapUtil.dpToPx(200);

			for(int i = 0; i< menuList.size() - (showedCount - 1); i++)
			{
				MenuItemView itemView;
				if(2 * i < layout.getChildCount())
				{
					itemView = (MenuItemView) layout.getChildAt(2 * i);
					// A reused row that is the last view gets a separator appended after it.
					if(2 * i == layout.getChildCount() - 1) {
						View separator = new View(this);
						separator.setBackgroundColor(getResources().getColor(R.color.divider));
						layout.addView(separator, new LinearLayout.LayoutParams(itemW, BitmapUtil.dpToPx(1)));
					}
				}
				else
				{
					itemView = new MenuItemView(this);
					layout.addView(itemView, new LinearLayout.LayoutParams(itemW, BitmapUtil.dpToPx(45)));

					// New rows get a trailing separator except the final row.
					if(i < menuList.size() - (showedCount - 1) - 1)
					{
						View separator = new View(this);
						separator.setBackgroundColor(getResources().getColor(R.color.divider));
						layout.addView(separator, new LinearLayout.LayoutParams(itemW, BitmapUtil.dpToPx(1)));
					}
				}
				itemView.setMenu(menuList.get(i + showedCount - 1));
				// Row i shows and is tagged with item i + showedCount - 1.
				itemView.setTag(i + showedCount - 1);
				itemView.setOnClickListener(mClickListener);
			}
			Logger.debug("after add views count = %s ", layout.getChildCount());
			mPopupWindow.setContentView(layout);
		}
	}

	protected boolean needBackGround() {
		return true;
	}

	protected boolean needTitleBar() {
		return true;
	}

	protected boolean isSearchType() {
		return false;
	}

	protected int myLayoutId() {
		return 0;
	}

	protected View myLayoutView() {
		return null;
	}

	/**
	 * Anchors under the first right image button, so a plain title bar must exist.
	 */
	public void showPopWindowInRightNavi(PopupWindow popupWindow) {
		popupWindow.showAsDropDown(mRightImageButtons[0], 0, BitmapUtil.dpToPx(6));
	}

	protected void doSearch(int type, String keyWordString) {

	}

	/**
	 * Valid only in search mode, where mSearchEditText is set.
	 */
	public void hideEditCursor() {

		mSearchEditText.setCursorVisible(false);
	}

	protected void onNavigationClick(View v) {
		onBackPressed();
	}

	@Override
	protected void onPause() {
		Logger.debug("ac_life onPause" + String.valueOf(this.getClass()));
		// The activity is cleared from SessionManager before super.onPause.
		SessionManager.getInstance().clearActivity();
		super.onPause();
		if(fabMenu!=null){
			// The menu is closed without animation so it is collapsed when the screen returns.
			this.collapseFabMenu(true);
		}
		MobclickAgent.onPause(this);

	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Every base context is wrapped by LocaleHelper before the activity uses it.
		super.attachBaseContext(LocaleHelper.wrapContext(newBase,getCreateNewContext()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("ac_life onDestroy" + String.valueOf(this.getClass()));
		if (mReceiver != null) {
			this.unregisterReceiver(mReceiver);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
			Logger.debug("ac_life onStop" + String.valueOf(this.getClass()));
	}

	/**
	 * 更新手机暗黑模式
	 */
	protected void updateSystemDarkMode() {
		try {
			int theme = DarkModeUtil.getDarkMode();
			// Mode 2 follows the system night flag, 1 forces the night skin, any other value
			// restores the default theme.
			if (theme == 2) {
				//跟随系统
				int mode = getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
				//根据系统状态改变应用
				if (mode == Configuration.UI_MODE_NIGHT_NO) {
					SkinManager.getInstance().restoreDefaultTheme();
				} else if(mode == Configuration.UI_MODE_NIGHT_YES){

					SkinManager.getInstance().loadSkin("night",1);
				}
			} else {
				if (theme == 1) {
					SkinManager.getInstance().loadSkin("night",1);
				} else {
					SkinManager.getInstance().restoreDefaultTheme();
				}
			}
		} catch (Exception e) {
			// Failures while switching skins are printed and otherwise ignored.
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateSystemDarkMode();
		LocaleHelper.wrapContext(this,getCreateNewContext());
	}

	@NonNull
	@Override
	public AppCompatDelegate getDelegate() {
		// The skin library's delegate replaces the default one so views can be reskinned.
		return SkinAppCompatDelegateImpl.get(this, this);
	}
}
