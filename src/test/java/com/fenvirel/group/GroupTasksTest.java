/*
 * Robolectric tests drive the group-task screens against servers started once for the class, and
 * check both the UI and the server's copy of the data. Each test signs up its own user and seeds
 * tasks through the API with seedTask. It then builds each screen from the intent that the
 * previous screen started, taken from its shadow, and hands results back with receiveResult. The
 * server is read back with task and awaitTask. withText finds a view by its text, as for the
 * add-item row in the editor's list.
 */
package com.fenvirel.group;

import static com.fenvirel.AppSteps.await;
import static com.fenvirel.AppSteps.call;
import static com.fenvirel.AppSteps.received;
import static com.fenvirel.AppSteps.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.group.model.GTItemsModel;
import com.fenvirel.group.model.GTModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.dialog.MessageDialog3;
import app.upload2.GroupUtils;
import standin.StandIns;

/**
 * Group tasks: create a task with an item, list the tasks, open one, join and finish an item,
 * delete a task.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTasksTest {

    /**
     * StandIns.start runs once, before the first test, so every test shares the same running
     * servers.
     */
    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /** A task with one item, made through the API as the editor makes it; its id. */
    static long seedTask(String name) throws InterruptedException {
        // The create_task answer carries the new task's "id". task_type 2 matches the extra that
        // the editor test gives GTInfoEditActivity.
        long id = call(new ApiRequest("api/task/create_task").addParam("name", name).addParam("intro", "Weekly")
                .addParam("owner_type", 0).addParam("duration", 5).addParam("task_type", 2)).getLongValue("id");
        // The item is built as a model and serialized with GroupUtils.itemToJson, so it reaches
        // add_task_content in the same form the editor sends.
        GTItemsModel item = new GTItemsModel();
        item.setName("Bring snacks");
        item.setDescribe("Anything sweet");
        item.setDuration(3);
        item.setMaxNum(1);
        // The answer is ignored and the item goes in a second request, so a read made right after
        // this may show the task without its contents; awaitTask covers that.
        call(new ApiRequest("api/task/add_task_content").addParam("task_id", id).addParam("contents", GroupUtils.itemToJson(item)));
        return id;
    }

    /**
     * The get_task_info answer is turned back into a string and parsed again as GTModel.
     */
    static GTModel task(long id) throws InterruptedException {
        return JSON.parseObject(call(new ApiRequest("api/task/get_task_info").addParam("task_id", id)).toJSONString(), GTModel.class);
    }

    /** The task once the server's copy passes the check (requests are answered in parallel). */
    static GTModel awaitTask(long id, java.util.function.Predicate<GTModel> done) throws InterruptedException {
        // At most 101 fetches are made, one first and up to 100 more, 50 ms apart, so the wait
        // lasts about 5 s. The last copy is returned even if the check still fails, so the
        // caller's assertion reports the actual value.
        GTModel task = task(id);
        for (int i = 0; i < 100 && !done.test(task); i++) {
            Thread.sleep(50);
            task = task(id);
        }
        return task;
    }

    /**
     * Depth-first search in child order that returns the first match. Callers click the result
     * directly, so a missing text ends in a NullPointerException.
     */
    static View withText(View view, String text) {
        // contentEquals compares the characters of the view's text with the given string. Any
        // TextView subclass, such as a Button, can match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aTaskIsCreatedWithItsItem() throws Exception {
        // Each test signs up a different number, so the joined-task lists of different tests don't
        // mix.
        signUp("18600000060");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GTInfoEditActivity.class);
        intent.putExtra("troop_id", 0L);
        intent.putExtra("task_type", 2);
        GTInfoEditActivity editor = Robolectric.buildActivity(GTInfoEditActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_task_edit_title)).setText("Movie night");
        ((EditText) editor.findViewById(R.id.et_task_edit_describe)).setText("Pick and watch a film");
        // Month 0 is January, because Calendar months start at zero, so the task ends on 10
        // January of next year. That date is in the future whatever today is.
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        editor.onDateSet(null, nextYear, 0, 10);

        withText(editor.findViewById(R.id.lv_task_edit_items), editor.getString(R.string.task_item_add)).performClick();
        Intent itemIntent = Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
        GTIsInfoEditActivity itemEditor = Robolectric.buildActivity(GTIsInfoEditActivity.class, itemIntent).setup().get();
        ((EditText) itemEditor.findViewById(R.id.Ma)).setText("Choose the film");
        ((EditText) itemEditor.findViewById(R.id.Ha)).setText("A comedy");
        // The item date, 5 January of next year, falls before the task's 10 January.
        itemEditor.onDateSet(null, nextYear, 0, 5);
        itemEditor.findViewById(R.id.La).performClick();
        assertEquals(GroupUtils.requestCodeFirst, Shadows.shadowOf(itemEditor).getResultCode());
        Shadows.shadowOf(editor).receiveResult(itemIntent, GroupUtils.requestCodeFirst, Shadows.shadowOf(itemEditor).getResultIntent());

        editor.findViewById(R.id.btn_task_edit_save).performClick();
        // The wait needs both conditions: the editor finishes, and add_task_content has reached
        // the server. The two null filters are passed as given.
        await(() -> editor.isFinishing() && received("api/task/add_task_content", null, null));
        assertEquals(GroupUtils.requestCodeSecond, Shadows.shadowOf(editor).getResultCode());
        JSONObject list = call(new ApiRequest("api/task/get_joined_task_list"));
        // The last entry of the joined list is taken as the task just made.
        JSONObject made = list.getJSONArray("list").getJSONObject(list.getJSONArray("list").size() - 1);
        assertEquals("Movie night", made.getString("name"));
        // The items arrive in a separate request, so the task is polled until it counts at least
        // one item.
        GTModel saved = awaitTask(made.getLongValue("id"), t -> t.getContentCount() > 0);
        assertEquals("Choose the film", JSON.parseArray(saved.getItemsDataString(), GTItemsModel.class).get(0).getName());
    }

    // Mend GTInfoEditActivity.java: a task whose items text is absent
    @Test
    public void anItemIsAddedToATaskWithoutItemsText() throws Exception {
        signUp("18600000065");
        long id = call(new ApiRequest("api/task/create_task").addParam("name", "Bare task").addParam("intro", "No items yet")
                .addParam("owner_type", 0).addParam("duration", 5).addParam("task_type", 2)).getLongValue("id");
        GTModel bare = task(id);
        // The items text is cleared only on the local copy, so the details screen and then the
        // editor open a task with no items text.
        bare.setItemsDataString(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GTDetailsActivity.class);
        intent.putExtra("task", JSON.toJSONString(bare));
        GTDetailsActivity details = Robolectric.buildActivity(GTDetailsActivity.class, intent).setup().get();
        // Xx on the details screen starts GTInfoEditActivity for a result, and its intent carries
        // the task along.
        details.findViewById(R.id.Xx).performClick();
        Intent editIntent = Shadows.shadowOf(details).getNextStartedActivityForResult().intent;
        GTInfoEditActivity editor = Robolectric.buildActivity(GTInfoEditActivity.class, editIntent).setup().get();

        withText(editor.findViewById(R.id.lv_task_edit_items), editor.getString(R.string.task_item_add)).performClick();
        Intent itemIntent = Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
        GTIsInfoEditActivity itemEditor = Robolectric.buildActivity(GTIsInfoEditActivity.class, itemIntent).setup().get();
        ((EditText) itemEditor.findViewById(R.id.Ma)).setText("Bring cups");
        ((EditText) itemEditor.findViewById(R.id.Ha)).setText("Paper ones");
        itemEditor.onDateSet(null, Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 5);
        itemEditor.findViewById(R.id.La).performClick();
        Shadows.shadowOf(editor).receiveResult(itemIntent, GroupUtils.requestCodeFirst, Shadows.shadowOf(itemEditor).getResultIntent());

        ListView items = editor.findViewById(R.id.lv_task_edit_items);
        // A ListView with footers wraps its adapter, and the wrapper's count includes the footer
        // views. Subtracting them leaves the item rows, which must be exactly the one new item.
        await(() -> items.getAdapter().getCount() - items.getFooterViewsCount() == 1);
        // The server's task must also end up with one item, not just the screen.
        assertEquals(1, awaitTask(id, t -> t.getContentCount() > 0).getContentCount());
    }

    @Test
    public void myTasksAreListedAndOneOpensItsDetails() throws Exception {
        signUp("18600000070");
        seedTask("Clean up");
        GTListActivity tasks = Robolectric.buildActivity(GTListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GTListActivity.class)).setup().get();
        ListView list = tasks.findViewById(R.id.grouptask_listview);
        // The list fills after the activity is set up, so the test waits for the first row.
        await(() -> list.getAdapter().getCount() > 0);
        // This user owns only the seeded task, so row 0 must be it.
        assertEquals("Clean up", ((GTModel) list.getAdapter().getItem(0)).getName());
        Shadows.shadowOf(list).performItemClick(0);
        Intent details = Shadows.shadowOf(tasks).getNextStartedActivityForResult().intent;
        assertEquals(GTDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the whole task as a JSON string under "task".
        assertEquals("Clean up", JSON.parseObject(details.getStringExtra("task"), GTModel.class).getName());
    }

    @Test
    public void theCreatorDeletesATaskAfterConfirming() throws Exception {
        signUp("18600000080");
        long id = seedTask("Old task");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GTDetailsActivity.class);
        // The details screen is given the server's copy of the seeded task.
        intent.putExtra("task", JSON.toJSONString(task(id)));
        GTDetailsActivity details = Robolectric.buildActivity(GTDetailsActivity.class, intent).setup().get();
        assertEquals("Old task", ((TextView) details.findViewById(R.id.zy)).getText().toString());
        // Vx opens a MessageDialog3; nothing is deleted until its positive button is clicked on
        // the next line.
        details.findViewById(R.id.Vx).performClick();
        ((MessageDialog3) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(details::isFinishing);
        // After deleting, the details screen finishes with requestCodeSecond, and the user's
        // joined list is empty.
        assertEquals(GroupUtils.requestCodeSecond, Shadows.shadowOf(details).getResultCode());
        assertTrue(call(new ApiRequest("api/task/get_joined_task_list")).getJSONArray("list").isEmpty());
    }

    @Test
    public void aMemberJoinsAnItemAndFinishesIt() throws Exception {
        signUp("18600000090");
        long id = seedTask("Party");
        // The item is taken from the server's items text, so it carries the ids the server
        // assigned.
        GTItemsModel item = JSON.parseArray(task(id).getItemsDataString(), GTItemsModel.class).get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GTIsDetailsActivity.class);
        intent.putExtra("item", JSON.toJSONString(item));
        intent.putExtra("task_type", 2);
        GTIsDetailsActivity details = Robolectric.buildActivity(GTIsDetailsActivity.class, intent).setup().get();
        View join = details.findViewById(R.id.oy);
        // Before joining, the join button must be visible.
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        View finish = details.findViewById(R.id.wy);
        // The finish button appears only after the join has gone through, so the test waits for
        // it.
        await(() -> finish.getVisibility() == View.VISIBLE);
        finish.performClick();
        await(() -> received("api/task/accomplish_task_content", null, null));
        // The server's task is polled until its state is 3.
        assertEquals(3, awaitTask(id, t -> t.getState() == 3).getState());
    }

    // Mend GTIsInfoEditActivity.java: the hidden maximum field of an existing item
    @Test
    public void anItemRenamedInItsEditorKeepsItsMaximum() {
        GTItemsModel item = new GTItemsModel();
        item.setName("Bring snacks");
        item.setDescribe("Anything sweet");
        item.setDuration(3);
        // A maximum of 4 differs from seedTask's 1 and from anything the test types, so a reset
        // value would show up.
        item.setMaxNum(4);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GTIsInfoEditActivity.class)
                .putExtra("item", JSON.toJSONString(item));
        GTIsInfoEditActivity editor = Robolectric.buildActivity(GTIsInfoEditActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.Ma)).setText("Bring drinks");
        // Only the name is changed before saving; the maximum is not touched in the editor.
        editor.findViewById(R.id.La).performClick();
        assertEquals(GroupUtils.requestCodeFirst, Shadows.shadowOf(editor).getResultCode());
        // The result intent carries the edited item as JSON under "item".
        GTItemsModel edited = JSON.parseObject(Shadows.shadowOf(editor).getResultIntent().getStringExtra("item"), GTItemsModel.class);
        assertEquals("Bring drinks", edited.getName());
        assertEquals(4, edited.getMaxNum());
    }
}
