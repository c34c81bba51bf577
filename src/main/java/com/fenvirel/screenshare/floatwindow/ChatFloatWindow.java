/*
 * Shows a focusable overlay window with a list of chat rows (each an avatar and a user name) above
 * a text box and a send button. The constructor builds the window layout parameters and the view
 * tree. Whoever adds the view to the WindowManager reads those parameters through
 * getWindowLayoutParams. attachListeners then watches the visible display frame to react when the
 * soft keyboard closes, and removeLayoutListener undoes that registration. Typed text goes to
 * ScreenShareController, while pressing send with an empty box hides the mirror instead.
 * clearMessages and addUser change the shared adapter list through BitmapUtil.runOnWorker.
 */
package com.fenvirel.screenshare.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ScreenInfo;

public class ChatFloatWindow extends FrameLayout {
    /**
     * Bottom edge of the visible display frame at the last handled layout. It starts at 0, so the
     * first handled layout with a positive bottom takes the keyboard-closed branch.
     */
    private int lastBottom = 0;
    /**
     * Time in ms of the last handled layout, used to drop layout callbacks that arrive within 200
     * ms of it.
     */
    private long lastLayoutTime = 0;

    private static final int WINDOW_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

    /**
     * Sixty percent of the screen width, multiplied before dividing so integer math keeps
     * precision: a width of 1080 gives 6480 / 10 = 648 px.
     */
    private int windowWidth = ScreenInfo.screenWidth * 6 / 10;
    /**
     * Fixed height of 252 dp, converted to pixels for the current density.
     */
    private int windowHeight = BitmapUtil.dpToPx(252);

    protected final WindowManager windowManager =
            (WindowManager) VideoHomeApplication.getInstance().getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
    protected final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    protected final DisplayMetrics displayMetrics = new DisplayMetrics();

    private ListView listView;
    private UserListAdapter adapter;
    private EditText inputEdit;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private ImageView sendButton;

    public ChatFloatWindow(Context context) {
        super(context);

        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        layoutParams.width = windowWidth;
        layoutParams.height = windowHeight;
        layoutParams.type = WINDOW_TYPE;
        layoutParams.x = 0;
        // With BOTTOM gravity, y is the offset up from the bottom edge, so the window sits 80 dp
        // above it at the left edge.
        layoutParams.y = BitmapUtil.dpToPx(80);
        // FLAG_NOT_FOCUSABLE is left out so the EditText can take focus and receive keyboard
        // input. FLAG_NOT_TOUCH_MODAL still lets touches outside the window reach the windows
        // behind it.
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        // The inflated root is saved in the rootView field at the end of the constructor, because
        // attachListeners and removeLayoutListener register on its view tree.
        RelativeLayout rootView = (RelativeLayout) View.inflate(getContext(), R.layout.U5, null);
        this.addView(rootView);

        listView = rootView.findViewById(R.id.xv);
        adapter = new UserListAdapter();
        listView.setAdapter(adapter);

        inputEdit = rootView.findViewById(R.id.yv);
        sendButton = rootView.findViewById(R.id.uv);

        // Tapping the input switches the send button to drawable O and asks the input method to
        // show the keyboard for this field.
        inputEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendButton.setImageResource(R.drawable.O);
                if (SessionManager.getInstance().getActivity() != null) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(inputEdit, 0);
                } else {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(inputEdit, 0);
                }
            }
        });

        // Send doubles as close. Non-empty text is sent, the box is cleared, the icon is reset to
        // w2, and the return skips hideMirror. Empty or missing text falls through to hideMirror.
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (inputEdit != null && inputEdit.getText() != null) {

                    String str = inputEdit.getText().toString();
                    if (CommonUtils.isNotEmptyText(str)) {
                        ScreenShareController.getInstance().sendTextMessage(str);
                        inputEdit.setText("");
                        sendButton.setImageResource(R.drawable.w2);
                        return;
                    }
                }

                ScreenShareController.getInstance().hideMirror();
            }
        });

        this.rootView = rootView;
    }

    private RelativeLayout rootView;

    /**
     * True only when the field exists and holds text that CommonUtils.isNotEmptyText accepts.
     */
    private boolean hasInputText() {
        return inputEdit != null && inputEdit.getText() != null && CommonUtils.isNotEmptyText(inputEdit.getText().toString());
    }

    /**
     * Shows drawable O while there is text to send and w2 otherwise, matching the images the click
     * handlers set.
     */
    private void updateSendIcon() {
        if (sendButton != null) {
            sendButton.setImageResource(hasInputText() ? R.drawable.O : R.drawable.w2);
        }
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return layoutParams;
    }

    /**
     * Each call creates a new layout listener and overwrites the layoutListener field, so
     * removeLayoutListener can only remove the latest one. Call this once per attached window.
     */
    public void attachListeners() {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                // Throttle: a callback within 200 ms of the last handled one is ignored entirely,
                // including the lastBottom update.
                if (System.currentTimeMillis() - lastLayoutTime > 200) {

                    lastLayoutTime = System.currentTimeMillis();
                    rootView.getWindowVisibleDisplayFrame(rect);
                    Log.d("sloth", " sloth rect.top:  " + rect.top);
                    Log.d("sloth", " sloth rect.bottom:  " + rect.bottom);
                    // A growing visible frame means the soft keyboard was closed
                    if (rect.bottom > lastBottom) {
                        // Example: the bottom is 1400 while the keyboard is up, then 2340 after it
                        // closes. Since 2340 > 1400, the icon is refreshed from the text, focus is
                        // dropped and a keyboard hide request is sent.
                        updateSendIcon();
                        Log.d("sloth", " sloth \u79fb\u9664\u5149\u6807 BOTTOM_VALUE:  " + lastBottom);
                        inputEdit.clearFocus();
                        InputMethodManager imm =
                                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                    } else {
                        // An unchanged or shrinking frame leaves the send button on drawable O.
                        sendButton.setImageResource(R.drawable.O);
                    }

                    // Recorded after the comparison so the next handled layout compares against
                    // this frame.
                    lastBottom = rect.bottom;
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Empties the shared adapter list and refreshes the ListView, posted through
     * BitmapUtil.runOnWorker like addUser.
     */
    public void clearMessages() {

        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                adapter.users.clear();
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Appends one row with the given name and avatar URL, then scrolls the list to it. After the
     * add the size is at least 1, so the selected index size - 1 is not negative.
     */
    public void addUser(String userName, String avatarUrl) {

        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                SimpleUser user = new SimpleUser();
                user.setUserName(userName);
                user.setAvatarUrl(avatarUrl);

                adapter.users.add(user);
                adapter.notifyDataSetChanged();

                listView.setSelection(adapter.users.size() - 1);
            }
        });
    }

    /**
     * Does nothing if attachListeners was never called. Any exception from the view tree is caught
     * and printed rather than thrown.
     */
    public void removeLayoutListener() {
        try {
            if (layoutListener != null && rootView != null) {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Backs the ListView with the users list, which clearMessages and addUser change directly
     * before calling notifyDataSetChanged.
     */
    class UserListAdapter extends BaseAdapter {
        List<SimpleUser> users = new ArrayList<>();

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public SimpleUser getItem(int i) {
            return users.get(i);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when rows are cleared or added.
            return position;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Rows are recycled: a new row is inflated, and its child views cached in a ViewHolder
            // tag, only when convertView is null. Recycled rows reuse the tag and only get new
            // data.
            if (convertView == null) {
                convertView = View.inflate(viewGroup.getContext(), R.layout.T5, null);
                holder = new ViewHolder();
                holder.avatarView = convertView.findViewById(R.id.wv);
                holder.nameView = convertView.findViewById(R.id.vv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SimpleUser user = getItem(i);
            holder.avatarView.setCircleAvatarImageUrls(user.getAvatarUrl());
            holder.nameView.setText(user.getUserName());

            return convertView;
        }
    }

    /**
     * Caches a row's avatar and name views so getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        WebImageView avatarView;
        TextView nameView;
    }
}
