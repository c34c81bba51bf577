/*
 * Creates a new task or edits an existing one: a name, a description, an end date held as a day
 * count, and a list of items. onCreate parses the task and its items from the launching intent's
 * JSON, and initViews fills the form. Each item is added or edited in a separate screen, whose
 * result returns through onActivityResult. Items of a task that already has a server id go to the
 * server one request at a time, while items of a new task stay local and are posted together once
 * createTask gets an id back. The activity list and the adapter's own copy are both updated on
 * each change.
 */
package com.fenvirel.group;

import app.upload2.GroupUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.group.model.GTItemsModel;
import com.fenvirel.group.model.GTModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.DatePickerView.DatePickerDialog;
import com.fenvirel.web.ApiRequest;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GTInfoEditActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener{

    private EditText nameEdit,describeEdit;
    private TextView dateText;
    private LinearLayout dateRow;
    private ListView listView;
    private Button saveButton;
    private ItemsAdapter adapter;
    private TextView addFooter;
    /**
     * The add and edit item screens share this code, and onActivityResult ignores results that
     * carry any other code.
     */
    private final int requestCode = 102;
    /**
     * Holds the position of the item being edited, or -1 when the item screen was opened to add
     * one; onActivityResult uses it to choose between replacing an item and appending one.
     */
    private int editIndex = -1;
    private String taskName,taskIntro;
    /**
     * The activity's item list. The adapter keeps a separate copy, so deletes and edits must reach
     * both.
     */
    private List<GTItemsModel> items = new ArrayList<>();
    /**
     * Task length in days, taken from the date picker or from the longest returned item. Saving is
     * refused while it is zero or negative.
     */
    private int duration = 0;
    private GTModel task;
    /**
     * Read from the task_type extra, which defaults to 2. It is sent on create, where a value of 1
     * also asks for a folder.
     */
    private int taskType;
    /**
     * Items deleted from the list, held until save. On an existing task, save then sends one
     * delete request for each.
     */
    private List<GTItemsModel> removedItems = new ArrayList<>();
    /**
     * Set once item changes have reached the server, so save can still return a result when the
     * name, description and duration are unchanged.
     */
    private boolean changed = false;
    @Override
    protected int myLayoutId() {
        return R.layout.activity_task_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If parsing throws, task stays null and no title is set; a null result without an
            // exception selects the create title.
            task= JSON.parseObject(getIntent().getStringExtra("task"),GTModel.class);
            if (task != null) {
                this.setTitle(R.string.task_edit_title);
            } else {
                this.setTitle(R.string.task_create_title);
            }
        } catch (Exception e) {
        }
        try {
            if (task != null) {
                // If parsing throws, items keeps its empty list and duration stays 0, because the
                // duration line after it is skipped. An absent or empty items text parses to null,
                // which is replaced by an empty list.
                items = JSON.parseArray(task.getItemsDataString(),GTItemsModel.class);
                if (items == null) items = new ArrayList<>();
                duration = task.getDuration();
            }
        } catch (Exception e) {

        }
        // Falls back to type 2 when the caller passes no task_type.
        taskType = getIntent().getIntExtra("task_type",2);
        initViews();
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.et_task_edit_title);
        describeEdit = (EditText) findViewById(R.id.et_task_edit_describe);
        dateText = (TextView) findViewById(R.id.et_task_edit_date);
        listView = (ListView) findViewById(R.id.lv_task_edit_items);
        // 添加尾巴部分的事项
        addFooter = new TextView(this);
        addFooter.setText(getResources().getString(R.string.task_item_add));
        addFooter.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_task_item_add), null, null, null);
        addFooter.setTextSize(12);
        addFooter.setTextColor(getResources().getColor(R.color.task_item_add_text));
        addFooter.setPadding(0, 0, 0, 20);
        // The add footer appears only for a new task or a task in state 0 or 1, so tasks in other
        // states cannot gain items from this screen.
        if(task==null || (task!=null && (task.getState()==0 || task.getState()==1))) {
            listView.addFooterView(addFooter);
        }
        // For an existing task in any state but 0, the date row is dimmed, and the click handler
        // below refuses to open the picker for the same states.
        if(task!=null && task.getState()!=0){
            dateText.setTextColor(0xAAE6E6E6);
        }
        addFooter.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.btn_task_edit_save);
        saveButton.setOnClickListener(this);
        adapter = new ItemsAdapter(this);
        listView.setAdapter(adapter);
        dateRow = (LinearLayout) findViewById(R.id.fl_task_edit_date);
        dateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(task!=null && task.getState()!=0){
                    return;
                }
                // The picker opens on today's date; the chosen date comes back through onDateSet.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(GTInfoEditActivity.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });
        if (task != null) {
            nameEdit.setText(task.getName());
            describeEdit.setText(task.getDescribe());
            // The end label is the task creation time plus the stored duration, formatted by
            // GroupUtils and cut to its first ten characters.
            dateText.setText(getResources().getString(R.string.task_edit_end_date)+GroupUtils.formatDayEnd(task.getCreateTime(),duration).substring(0,10));
        }
        // The adapter starts empty, so parsed items are copied into it only when there are any.
        if(CommonUtils.isNotEmptyCollection(items)){
            adapter.setItems(items);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            if (resultCode == GroupUtils.requestCodeFirst) {
                try {
                    // If data is null or the JSON is malformed, the exception is caught and
                    // logged, and no list or duration changes.
                    GTItemsModel item = JSON.parseObject(data.getStringExtra("item"),GTItemsModel.class);
                    if (item != null) {
                        // An item longer than the task stretches it. With duration 5 and an item
                        // duration of 8, duration becomes 8, the end label is recomputed and a
                        // toast tells the user. Shorter items leave duration alone.
                        if (item.getDuration() > duration) {
                            duration = item.getDuration();
                            // When there is no task or no creation time, the current time in
                            // seconds is the start, matching the unit of getCreateTime.
                            dateText.setText(getResources().getString(R.string.task_edit_end_date)+GroupUtils.formatDayEnd(task!=null && task.getCreateTime()!=0?task.getCreateTime():System.currentTimeMillis()/1000,duration).substring(0,10));
                            ToastUtils.showToast(getResources().getString(R.string.task_item_2hight_date_inc_edit_date));
                        }
                        if (editIndex != -1) {
                            // An item with a server id is updated remotely, and the lists change
                            // only when that request succeeds. An item without an id is replaced
                            // locally at editIndex.
                            if(item.getId()!=0){
                                //更新到服务器
                                updateTaskItem(item);
                            }else{
                                items.remove(editIndex);
                                items.add(editIndex, item);
                            // notify data set changed
                                adapter.setItems(items);
                            }
                        } else {
                            // For a task with a server id, the new item is posted at once and
                            // listed only on success. Otherwise it stays local until createTask
                            // sends the whole list.
                            if(task!=null && task.getId()!=0) {
                                //post到服务器
                                addTaskItem(item,task.getId());
                            }else{
                                items.add(item);
                                adapter.addItem(item);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            // Validation runs in order: both text fields non-empty, duration positive, at least
            // one item. The first failure shows its toast and stops the save.
            taskName = nameEdit.getEditableText().toString();
            taskIntro = describeEdit.getEditableText().toString();
            if (CommonUtils.isEmptyText(taskName)||CommonUtils.isEmptyText(taskIntro)) {
                ToastUtils.showToast(this, getResources().getString(R.string.input_all_info));
                return;
            }
            if (duration <= 0) {
                ToastUtils.showToast(getResources().getString(R.string.task_duration_less_than_zero));
                return;
            }
            //检测项
            if (CommonUtils.isEmptyCollection(items)) {
                ToastUtils.showToast(this, getResources().getString(R.string.task_items_empty));
                return;
            }
            if(task!=null && task.getId()!=0){
                if(removedItems.size()!=0){
                    // One delete request is sent per removed item, and changed is set, so the
                    // check below treats the task as modified.
                    for(GTItemsModel item : removedItems){
                        deleteTaskItem(item);
                        changed = true;
                    }
                }
                // When the name, description and duration all match the stored task, no update
                // request is sent. The screen closes with requestCodeSecond only if items changed;
                // otherwise it shows a no-edit toast and closes without setting a result.
                if(taskName.equals(task.getName()) && taskIntro.equals(task.getDescribe()) && duration == task.getDuration()){
                    if(changed){
                        setResult(GroupUtils.requestCodeSecond, new Intent());
                        finish();
                    }else{
                        ToastUtils.showToast(getResources().getString(R.string.no_edited));
                        finish();
                    }
                }else {
                    updateTask();
                }

            }else{
                // A task without a server id is created anew; removedItems is not used on this
                // path.
                createTask();
            }
        } else if (v == addFooter) {
            //打开编辑任务项页面
            editIndex = -1;
            ActivityNavigator.openTaskItemEdit(GTInfoEditActivity.this, null, requestCode);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so 2 is shown as 3, while daysUntil receives the zero-based
        // value.
        dateText.setText(getResources().getString(R.string.task_edit_end_date)+String.format("%d-%d-%d", year, monthOfYear + 1, dayOfMonth));
        duration = GroupUtils.daysUntil(year,monthOfYear,dayOfMonth);
        // A non-positive result only warns here. The value is kept, and save refuses it.
        if(duration<=0){
            ToastUtils.showToast(getResources().getString(R.string.task_edit_end_time_illegal));
        }
    }

    /**
     * Keeps its own list, filled by copying, and gives each row edit and delete buttons bound to
     * that row's position.
     */
    class ItemsAdapter extends BaseAdapter{

        private List<GTItemsModel> items = new ArrayList<>();

        private Context context;

        public ItemsAdapter(Context context) {
            this.context = context;
        }

        /**
         * The append and the refresh run together inside a Runnable passed to
         * BitmapUtil.runOnWorker.
         */
        public void addItem(final GTItemsModel item) {
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    items.add(item);
                    notifyDataSetChanged();
                }
            });
        }

        public void setItems(final List<GTItemsModel> items) {
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    // Clearing and then adding copies the caller's list, so later changes to the
                    // activity list show only after another setItems call.
                    ItemsAdapter.this.items.clear();
                    ItemsAdapter.this.items.addAll(items);
                    notifyDataSetChanged();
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
            // The row position doubles as the id, because items are identified by their place in
            // the list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each row is inflated once and its holder stored as the tag; a reused view skips the
            // lookups.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_item_task_item, null);
                ItemHolder holder = new ItemHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_task_item_name);
                holder.editButton = (TextView) convertView.findViewById(R.id.tv_task_item_edit);
                holder.deleteButton = (TextView) convertView.findViewById(R.id.tv_task_item_delete);
                convertView.setTag(holder);
            }
            ItemHolder holder = (ItemHolder) convertView.getTag();
            String name = items.get(position).getName();
            holder.nameView.setText(name);
            // The listeners are reattached on every bind, so they capture the position the
            // recycled row now shows.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int state = items.get(position).getState();
                    // Only items in state 0 or 1 can be deleted. The item is removed at the same
                    // position from both lists and queued in removedItems. Other states get a
                    // toast instead.
                    if(state==1 || state==0) {
                        removedItems.add(items.remove(position));
                        GTInfoEditActivity.this.items.remove(position);
                        notifyDataSetChanged();
                    }else{
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(getResources().getString(R.string.no_normal_state_task_content_not_allowed_operated));
                            }
                        });

                    }

                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording the position lets onActivityResult replace this slot when the
                    // edited item comes back.
                    editIndex = position;
                    startEditItem();
                }
            });
            return convertView;
        }

        class ItemHolder {
            TextView nameView;
            TextView editButton;
            TextView deleteButton;
        }

        private void startEditItem() {
            // Reads the item at editIndex from the adapter's copy and passes it to the item
            // screen.
            GTItemsModel item = items.get(editIndex);
            ActivityNavigator.openTaskItemEdit(GTInfoEditActivity.this, item, requestCode);
        }
    }

    //创建任务
    private void createTask() {
        ApiRequest request = new ApiRequest("api/task/create_task");
        request.addParam("intro",taskIntro);
        request.addParam("name",taskName);
        // owner_type takes the troop_id extra, which defaults to 1.
        request.addParam("owner_type",getIntent().getLongExtra("troop_id",1));
        request.addParam("duration",duration);
        request.addParam("task_type",taskType);
        // A folder is requested only for task type 1.
        request.addParam("create_folder",taskType==1?1:0);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getResources().getString(R.string.task_create_failed));
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                try {
                    // If the response has no id field, unboxing throws and is caught, so no items
                    // are sent, but the screen still closes below. A non-zero id sends every local
                    // item in one request.
                    long id= JSON.parseObject( request.getData()).getInteger("id");
                    if(id!=0){
                        addTaskItemText(GroupUtils.itemsToJson(items),id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The result is set and the screen closes whether or not the items were posted.
                setResult(GroupUtils.requestCodeSecond, new Intent());
                finish();
            }
        }).sendRequest(1);
    }

    //更新任务
    private void updateTask() {
        ApiRequest request = new ApiRequest("api/task/update_task");
        request.addParam("intro",taskIntro);
        request.addParam("name",taskName);
        // task is non-null here, because only the existing-task branch of onClick calls this.
        request.addParam("task_id",task.getId());
        request.addParam("duration",duration);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getResources().getString(R.string.task_edit_request_failed));
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                setResult(GroupUtils.requestCodeSecond, new Intent());
                finish();
            }
        }).sendRequest(1);
    }
    //更新任务项
    private void updateTaskItem(final GTItemsModel item) {
        ApiRequest request = new ApiRequest("api/task/update_task_content");
        request.addParam("intro",item.getDescribe());
        request.addParam("name",item.getName());
        request.addParam("item_id",item.getId());
        // Sends the activity's current duration, not the item's own duration.
        request.addParam("duration",duration);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getResources().getString(R.string.task_item_edit_failed));
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                // Marks a server-side change, so a later save without field edits still returns
                // requestCodeSecond.
                changed = true;
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the slot at editIndex as it stands when the response arrives,
                        // then copies the whole list into the adapter.
                        items.remove(editIndex);
                        items.add(editIndex, item);
                        adapter.setItems(items);
                    }
                });

            }
        }).sendRequest(1);
    }
    private void addTaskItem(final GTItemsModel item,long id) {
        ApiRequest request = new ApiRequest("api/task/add_task_content");
        request.addParam("task_id",id);
        // Sends a single item serialized by itemToJson, whereas addTaskItemText sends the whole
        // list built by itemsToJson.
        request.addParam("contents", GroupUtils.itemToJson(item));
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, final String errorMsg) {
                // Error code 3008 shows a fixed refusal message; any other failure shows the
                // server's message text.
                if(errorCode==3008){
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(getResources().getString(R.string.task_item_add_refused));
                        }
                    });
                }else{
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(errorMsg);
                        }
                    });
                }

            }

            @Override
            public void requestFinished(ApiRequest request) {
                changed = true;
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // The item joins the activity list only after the server accepts it, and
                        // the adapter copy is then refreshed from that list.
                        items.add(item);
                        adapter.setItems(items);
                    }
                });
            }
        }).sendRequest(1);
    }
    /**
     * Posts the JSON of every local item for a task that has just been created. Success needs no
     * handling, because requestFinished in createTask calls finish right after sending this.
     */
    private void addTaskItemText(String text,long id) {
        ApiRequest request = new ApiRequest("api/task/add_task_content");
        request.addParam("task_id",id);
        request.addParam("contents", text);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(errorMsg);
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
            }
        }).sendRequest(1);
    }

    /**
     * Sends one delete request for an item that has a server id, and its callbacks take no action.
     */
    private void deleteTaskItem(GTItemsModel item) {
        ApiRequest request = new ApiRequest("api/task/delete_task_content");
        request.addParam("item_id",item.getId());
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {

            }

            @Override
            public void requestFinished(ApiRequest request) {
                //删除成功
            }
        }).sendRequest(1);
    }

}
