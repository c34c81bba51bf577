/*
 * Shows one task's details and its list of items, and lets the user confirm, edit or delete the
 * task or open an item or the log screen. onCreate either reads the task as JSON from the intent
 * extra "task" or, failing that, fetches it by the "id" extra through loadTask; both paths work
 * out ownerId, isTroopOwner, isCreator and showMenu before refreshView fills the views.
 * Confirming, editing (via onActivityResult) and item changes set taskChanged and call loadTask
 * again, and onBackPressed or a successful delete report a change to the caller through
 * GroupUtils.requestCodeSecond.
 */
package com.fenvirel.group;

import app.upload2.GroupUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.LabelItem;
import com.fenvirel.group.model.GTItemsModel;
import com.fenvirel.group.model.GTModel;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.table.Troop;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.DialogUtils;
import app.util2.TimeFormat;
import app.util2.ToastUtils;

public class GTDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Current task; replaced by each successful loadTask and read by refreshView, the adapter and
     * the click handlers, so it may be null until the first load succeeds.
     */
    private GTModel task;

    private View detailsView;

    private LinearLayout managerLayout;

    private ListView itemsList;

    private TaskItemAdapter itemsAdapter;

    private Button confirmButton, editButton, deleteButton;

    private TextView titleView, dateView, describeView, stateView,
            durationView, personNumView, progressView;

    private Troop troop;
    /**
     * Owner id from the task for type 2 tasks; every other type uses 1, which the code treats as
     * having no troop.
     */
    private long ownerId;

    private boolean isTroopOwner, isCreator;

    /**
     * Set true when the toolbar menu should show the log entry; nothing in this class sets it back
     * to false.
     */
    private boolean showMenu;

    private long currentUserId;

    /**
     * Shared request code for the edit screen and the item-details screen, so onActivityResult
     * handles results from both alike.
     */
    private final int requestCode = 101;

    /**
     * Id read from the intent when no task JSON was passed; stays 0 otherwise, and loadTask then
     * falls back to task.getId().
     */
    private long taskId;

    private void loadTask() {

        HashMap<String, Object> params = new HashMap<String, Object>();
        // taskId is nonzero only on the by-id start path; in every other case the already-known
        // task's id is sent.
        params.put("task_id", taskId == 0 ? task.getId() : taskId);
        ApiRequest request = new ApiRequest("api/task/get_task_info", params);
        request.setResponseClass(GTModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {

            @Override
            public void requestFailed(ApiRequest request, int code,
                    String message) {
                // A failed load still refreshes, so a task already shown keeps its views; with no
                // task yet, refreshView does nothing.
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        refreshView();
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                try {
                    GTModel loaded = (GTModel) request.getDataModel();
                    if (loaded != null) {
                        task = loaded;
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {

                                // Same ownership rules as onCreate; the two copies must stay in
                                // step, or a reloaded task would get other buttons and menu than a
                                // passed-in one.
                                ownerId = (task.getType() == 2 ? task
                                        .getOwnerId() : 1L);
                                if (ownerId != 1) {
                                    troop = ManagerContact.getInstance()
                                            .getOneTroop(ownerId);
                                    isTroopOwner = troop.gainIsTroopOwner();
                                } else {
                                    isTroopOwner = false;
                                }
                                isCreator = (task.getCreatorId() == currentUserId);

                                // Type 1 tasks get the menu only for their creator, type 2 tasks
                                // for anyone viewing them.
                                if ((task.getType() == 1 && isCreator)
                                        || task.getType() == 2) {
                                    showMenu = true;
                                    updateToolbarMenu();
                                }

                                refreshView();
                            }
                        });
                    }
                } catch (Exception e) {
                    // A bad response is only logged, so the screen keeps whatever task it had.
                    e.printStackTrace();
                }
            }
        });
        request.execute();

    }

    /**
     * Binds the detail views and attaches the item adapter; both onCreate paths call it before any
     * refreshView or loadTask result can touch these fields.
     */
    private void initViews() {
        detailsView = findViewById(R.id.Ux);
        managerLayout = (LinearLayout) findViewById(R.id.Yx);
        itemsList = (ListView) findViewById(R.id.fy);
        itemsAdapter = new TaskItemAdapter(this);
        itemsList.setAdapter(itemsAdapter);

        titleView = (TextView) findViewById(R.id.zy);
        durationView = (TextView) findViewById(R.id.Dy);
        progressView = (TextView) findViewById(R.id.By);
        stateView = (TextView) findViewById(R.id.Cy);
        personNumView = (TextView) findViewById(R.id.Ay);
        describeView = (TextView) findViewById(R.id.yy);
        dateView = (TextView) findViewById(R.id.xy);

        confirmButton = (Button) findViewById(R.id.Wx);
        editButton = (Button) findViewById(R.id.Xx);
        deleteButton = (Button) findViewById(R.id.Vx);

        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Records that the task was changed from this screen, so onBackPressed reports a change to the
     * caller.
     */
    private boolean taskChanged;

    /**
     * Sends the delete request for a task with a nonzero id; the task is assumed to be loaded
     * before the delete dialog can be confirmed.
     */
    private void deleteTask() {

        if (task != null && task.getId() != 0) {
            ApiRequest request = new ApiRequest("api/task/delete_task");
            request.addParam("task_id", task.getId());
            request.setCallback(new ApiRequest.RequestCallback2() {

                @Override
                public void requestFailed(ApiRequest request, int code,
                        String message) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getResources().getString(
                                    R.string.h6));
                        }
                    });
                }

                @Override
                public void requestFinished(ApiRequest request) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getResources().getString(
                                    R.string.k6));
                        }
                    });
                    // On success the caller receives requestCodeSecond and this screen closes
                    // right away, while the success toast goes through runOnWorker.
                    setResult(GroupUtils.requestCodeSecond, new Intent());
                    finish();
                }
            }).sendRequest(1);
        }
    }

    /**
     * Asks the server to mark the task finished, then reloads it so the state, progress and
     * buttons match the new state.
     */
    private void confirmFinished() {
        if (task != null && task.getId() != 0) {
            ApiRequest request = new ApiRequest(
                    "api/task/confirm_task_finished");
            request.addParam("task_id", task.getId());

            request.setCallback(new ApiRequest.RequestCallback2() {

                @Override
                public void requestFailed(ApiRequest request, int code,
                        String message) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils
                                    .show(getResources().getString(R.string.ge));
                        }
                    });
                }

                @Override
                public void requestFinished(ApiRequest request) {
                    taskChanged = true;
                    loadTask();
                }
            }).sendRequest(1);
        }
    }

    /**
     * Fills every detail view from task plus the ownership flags; it runs after onCreate and after
     * each load, so it must tolerate being called again on the same views.
     */
    private void refreshView() {
        if (task != null) {
            detailsView.setVisibility(View.VISIBLE);
            // The edit and delete controls are shown only to the troop owner or the task's
            // creator.
            if (isTroopOwner || isCreator) {
                managerLayout
                        .setVisibility(View.VISIBLE);
            } else {
                managerLayout.setVisibility(View.GONE);
            }

            // Tasks whose taskType is 1 get a bracketed label string in front of their name.
            titleView.setText((task.getTaskType() == 1 ? ("("
                    + getResources().getString(R.string.lr) + ")") : "")
                    + task.getName());

            // days since creation, and days from creation to finish
            int createDuration = (int) (System.currentTimeMillis() / 1000 - task
                    .getCreateTime()) / 3600 / 24 + 1;
            // Create and finish times are in seconds, since the current time is divided by 1000
            // before subtracting; both counts start at 1, e.g. 36 hours after creation gives
            // 129600/3600/24 + 1 = 2, and a task finished on its creation day gives 1.
            int finishDuration = (task.getFinishTime() - task.getCreateTime())
                    / 3600 / 24 + 1;

            // State 2 uses the finish-based day count and hides confirm; state 3 shows confirm and
            // then uses the same creation-based text as other states, which leave the confirm
            // button's visibility as it was.
            switch (task.getState()) {
            case 2:
                durationView
                        .setText(String.format(
                                getResources().getString(R.string.zo),
                                task.getDuration(), finishDuration));
                confirmButton.setVisibility(View.GONE);
                break;
            case 3:
                confirmButton.setVisibility(View.VISIBLE);
                // falls through
            default:
                durationView.setText(String.format(
                        getResources().getString(R.string.yo),
                        task.getDuration(), createDuration));
                break;
            }

            personNumView.setText(String
                    .format(getResources().getString(R.string.ye),
                            task.getPersonNum()));
            describeView.setText(getResources().getString(R.string.Co)
                    + task.getDescribe());
            describeView.setMaxLines(Integer.MAX_VALUE);
            stateView
                    .setText(GroupUtils.getStatusHintRes(task.getState()));
            progressView.setText(task.getContentFinish() + "/"
                    + task.getContentCount());

            // Only the first ten characters of the formatted creation time are shown; a shorter
            // string would throw here.
            dateView.setText(TimeFormat.formatDateTime(task.getCreateTime())
                    .substring(0, 10));

            try {
                // Items arrive as a JSON string inside the task; if it fails to parse, the adapter
                // keeps its previous items.
                List<GTItemsModel> items = JSON.parseArray(
                        task.getItemsDataString(), GTItemsModel.class);
                itemsAdapter.setItems(items);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the switch so that non-creators never see confirm, even for state 3.
            if (!isCreator) {
                confirmButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int myLayoutId() {
        return R.layout.F;
    }

    @Override
    protected List myTitleBarMenus() {
        // One menu entry is offered when showMenu is set, and null means no menu.
        if (showMenu) {
            List list = new ArrayList();
            list.add(new LabelItem(R.drawable.P0));
            return list;
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the edit or item-details screen that report requestCodeSecond reload
        // the task; other results are ignored.
        if (requestCode == this.requestCode
                && resultCode == GroupUtils.requestCodeSecond) {
            taskChanged = true;
            loadTask();
        }
    }

    @Override
    public void onBackPressed() {
        // Passes a change on to the caller only if something on this screen altered the task;
        // otherwise the default result is left.
        if (taskChanged) {
            setResult(GroupUtils.requestCodeSecond, new Intent());
        }
        super.onBackPressed();
    }

    /**
     * Adapter over the task's items; it keeps its own list and copies new items in, so later
     * changes to the list passed to setItems are not seen.
     */
    class TaskItemAdapter extends BaseAdapter {
        private List items = new ArrayList();
        private Context context;

        public TaskItemAdapter(Context context) {
            this.context = context;
        }

        public void setItems(final List items) {
            // The clear, copy and notifyDataSetChanged run as one unit through runOnWorker, so the
            // list and the ListView are updated together.
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    TaskItemAdapter.this.items.clear();
                    TaskItemAdapter.this.items.addAll(items);
                    TaskItemAdapter.this.notifyDataSetChanged();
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

            // Items have no stable id here, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Row views are inflated once and reused; the holder kept in the tag saves repeated
            // findViewById calls on each bind.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.n3, null);
                convertView
                        .setBackground(getResources().getDrawable(
                                R.drawable.k2));
                ItemViewHolder holder = new ItemViewHolder();
                holder.itemLayout = (RelativeLayout) convertView
                        .findViewById(R.id.cy);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.dy);
                holder.dateView = (TextView) convertView
                        .findViewById(R.id.Zx);
                holder.stateView = (TextView) convertView
                        .findViewById(R.id.ey);
                holder.describeView = (TextView) convertView
                        .findViewById(R.id.ay);
                convertView.setTag(holder);
            }
            final GTItemsModel item = (GTItemsModel) items.get(position);
            final ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
            // The listener is set again on every bind because a reused row may now show a
            // different item.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current ownership flags and ownerId so the details screen matches
                    // this one; its result comes back through onActivityResult with the shared
                    // requestCode.
                    ActivityNavigator.openTaskItemDetails(GTDetailsActivity.this, task.getTaskType(), item, isTroopOwner, isCreator, ownerId,  GTDetailsActivity.this.requestCode);
                }
            });
            // Items with a maximum count above 1 get a prefix string before their name.
            holder.titleView.setText((item.getMaxNum() > 1 ? getResources()
                    .getString(R.string.xc) : "") + item.getName());
            // The item's end date comes from the task's creation time and the item's duration,
            // trimmed to ten characters like the task date.
            holder.dateView.setText(GroupUtils.formatDayEnd(task.getCreateTime(),
                    item.getDuration()).substring(0, 10));
            holder.describeView.setText(getResources().getString(R.string.Eo)
                    + item.getDescribe());
            holder.stateView.setText(getResources().getString(
                    GroupUtils.getStatusTextRes(item.getState())));
            return convertView;
        }

        class ItemViewHolder {
            RelativeLayout itemLayout;
            TextView titleView, dateView, describeView, stateView;
        }
    }

    /**
     * Routes the confirm, edit and delete buttons by view id; delete asks through a dialog before
     * calling deleteTask.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.Wx) {
            confirmFinished();
        } else if (viewId == R.id.Xx) {
            if (task != null) {
                // An ownerId of 0 is sent as 1, the same value used for tasks with no troop.
                ActivityNavigator.openTaskEdit(this, task, ownerId == 0 ? 1 : ownerId, task.getTaskType(), requestCode);
            }
        } else if (viewId == R.id.Vx) {
            DialogUtils.showTitleDialog(GTDetailsActivity.this, R.string.x5,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteTask();
                        }
                    }, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id must be read before the task is examined, because isCreator compares against
        // it.
        currentUserId = SessionManager.getInstance().getUserId();
        setTitle(R.string.Ao);
        try {
            // A missing or malformed extra is logged and leaves task null, which selects the
            // load-by-id path below.
            task = JSON.parseObject(getIntent().getStringExtra("task"),
                    GTModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (task != null) {
            ownerId = (task.getType() == 2 ? task.getOwnerId() : 1L);
            if (ownerId != 1) {
                troop = ManagerContact.getInstance().getOneTroop(ownerId);
                isTroopOwner = troop.gainIsTroopOwner();
            } else {
                isTroopOwner = false;
            }
            isCreator = (task.getCreatorId() == currentUserId);
            if ((task.getType() == 1 && isCreator) || task.getType() == 2) {
                showMenu = true;
                updateToolbarMenu();
            }

            // A task passed in is shown at once without a server request; it is only refreshed
            // from the server after a later change.
            initViews();
            refreshView();
        } else {
            // no task passed in: load it by id
            initViews();
            taskId = getIntent().getLongExtra("id", 0);
            // Until this request succeeds, task stays null, so refreshView shows no details.
            loadTask();
        }
    }

    @Override
    protected void onTitleBarMenuClicked(int menuIndex) {
        Intent intent = new Intent(this, GTLogActivity.class);
        // Only shown when showMenu is set, which happens after task is loaded, so task is non-null
        // here.
        intent.putExtra("task_id", task.getId());
        startActivity(intent);
    }

}
