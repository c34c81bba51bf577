/*
 * Seeds a friend group and twenty contacts into a per-test database, opens ImFriendListActivity,
 * and drives its side index, expandable friend groups, title bar image and group long-press menu.
 * friendList seeds the database before building the screen. friendGroups then switches the pager
 * to the group page, waits for the adapter to fill, and lays the list out so that row views exist
 * for clicks. await, layout and touch are helpers imported from AppSteps and WidgetSteps.
 */
package com.fenvirel.view;

import static com.fenvirel.AppSteps.await;
import static com.fenvirel.view.WidgetSteps.layout;
import static com.fenvirel.view.WidgetSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import org.robolectric.shadows.ShadowDialog;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenvirel.im.activity.ImAddFriendAndTroopActivity;
import com.fenvirel.im.activity.ImFriendListActivity;
import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.FriendGroup;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Widgets of the contacts screen (as BaseFlutterActivity "onContactsClick" opens it). */
@RunWith(RobolectricTestRunner.class)
public class FriendListWidgetsTest {

    /**
     * Each test passes its own database number, so seeded rows do not mix between tests. Every
     * contact is a friend of user flag in group 5 "Work".
     */
    private static ImFriendListActivity friendList(int db) throws Exception {
        GreenDaoManager.setDbName(db);
        FriendGroup work = new FriendGroup();
        work.setGroupId(5L);
        work.setGroupName("Work");
        ImDbOpera.getInstance().insertFriendGroup(work);
        String[] names = {"Adam", "Anna", "Bella", "Ben", "Carl", "Dora", "Eve", "Finn", "Gina", "Hugo",
                "Ivan", "Jack", "Kate", "Liam", "Mike", "Mona", "Nina", "Otto", "Paul", "Zed"};
        for (int i = 0; i < names.length; i++) {
            Contact contact = new Contact();
            // User ids run from 9100 to 9119, one per name.
            contact.setUserId(9100L + i);
            contact.setNickname(names[i]);
            contact.updateNickPingYin(names[i]);
            contact.setType(Contact.TYPE_FRI);
            contact.setFlag(Contact.FLAG_USER);
            contact.setGroupId(5L);
            ImDbOpera.getInstance().insertContact(contact);
        }
        return Robolectric.buildActivity(ImFriendListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImFriendListActivity.class)).setup().get();
    }

    /** The friend groups page of the screen, once its groups are in, laid out. */
    private static ImExpandableListView friendGroups(ImFriendListActivity screen) throws InterruptedException {
        ViewPager pager = screen.findViewById(R.id.friend_list_pager);
        // Page 1 of the pager holds the friend group list.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        ImExpandableListView groups = screen.findViewById(R.id.friendgroup_exListView);
        // await polls until the adapter exists and holds at least one group.
        await(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() > 0);
        // Laying out at 480x800 creates the group row views that getChildAt and performItemClick
        // rely on.
        layout(groups, 480, 800);
        return groups;
    }

    @Test
    public void sideIndexJumpsTheFriendListToTheTouchedLetter() throws Exception {
        ImFriendListActivity screen = friendList(9101);
        ListView list = screen.findViewById(R.id.im_fri_listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 20);
        ImSidebar sidebar = screen.findViewById(R.id.sidrbar);
        // The list gets only 60 px of height, so few rows are visible and the jump shows up in
        // getFirstVisiblePosition.
        layout(list, 480, 60);
        layout(sidebar, 60, 540);
        // The sidebar is drawn once at 60x540 before the touch. 540 px shared by 27 entries, "#"
        // plus A to Z, gives the 20 px rows the touch below assumes.
        sidebar.draw(new Canvas(Bitmap.createBitmap(60, 540, Bitmap.Config.ARGB_8888)));

        // "M" is the 13th letter after "#": rows of 20 px each
        sidebar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 30, 13 * 20 + 10));
        // The letter overlay is found through the sidebar's parent, not inside the sidebar.
        TextView letter = ((View) sidebar.getParent()).findViewById(R.id.kd);
        assertEquals("M", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        // The list is laid out again so the scroll caused by the touch is applied before the first
        // visible row is read.
        layout(list, 480, 60);
        Contact first = (Contact) list.getAdapter().getItem(list.getFirstVisiblePosition());
        assertEquals("M", first.gainHeader());
        sidebar.onTouchEvent(touch(MotionEvent.ACTION_UP, 30, 13 * 20 + 10));
        // Lifting the finger hides the overlay as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, letter.getVisibility());
    }

    @Test
    public void friendGroupsExpandAndCollapseOnTap() throws Exception {
        ImExpandableListView groups = friendGroups(friendList(9102));
        // Groups start collapsed, and each tap on the first row toggles it. The list is laid out
        // again between taps so getChildAt(0) is the current row.
        assertFalse(groups.isGroupExpanded(0));
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        assertTrue(groups.isGroupExpanded(0));
        layout(groups, 480, 800);
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        assertFalse(groups.isGroupExpanded(0));
    }

    @Test
    public void titleBarImageOpensItsScreen() throws Exception {
        ImFriendListActivity screen = friendList(9103);
        RightImageView add = null;
        // Checks all three title image slots and keeps the visible one tagged with the add-contact
        // drawable, so the test does not depend on which slot holds it.
        for (int id : new int[]{R.id.title_right_image, R.id.title_right_image1, R.id.title_right_image2}) {
            RightImageView image = screen.findViewById(id);
            if (image.getVisibility() == View.VISIBLE && Integer.valueOf(R.drawable.ic_menu_add_contact).equals(image.getTag())) {
                add = image;
            }
        }
        assertNotNull(add);
        add.performClick();
        // Advancing 300 ms lets click handling posted with a delay up to that long run before the
        // started activity is read.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(ImAddFriendAndTroopActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void groupLongPressOffersItsMenuAndThePickedEntryActs() throws Exception {
        ImFriendListActivity screen = friendList(9104);
        ImExpandableListView groups = friendGroups(screen);
        int work = -1;
        // The Work group is found by name rather than assumed to be first.
        for (int i = 0; i < groups.getExpandableListAdapter().getGroupCount(); i++) {
            if ("Work".equals(((FriendGroup) groups.getExpandableListAdapter().getGroup(i)).getGroupName())) {
                work = i;
            }
        }
        groups.getChildAt(work).performLongClick();
        // The long-press menu is a PopupWindow, read back through the application's shadow.
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        LinearLayout items = (LinearLayout) menu.getContentView();
        assertEquals(3, items.getChildCount());
        assertEquals(screen.getString(R.string.rename_group), ((TextView) items.getChildAt(0)).getText().toString());

        // Picking the first entry, rename, must close the popup and show a dialog.
        items.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(menu.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
