/*
 * Holds the two message pages in a ViewPager under two clickable tab titles. Tapping a title moves
 * the pager, and moving the pager updates which title is selected. One listener is given to both
 * pages, and each report from a page rewrites both titles with their unread counts.
 */
package com.fenvirel.im.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvirel.synchfun.R;

/**
 * Message home: two tabs, the conversations (IMFragment) and the room conversations
 * (RoomConversationsFragment), each tab title with the unread count both pages report.
 */
public class IMHomeFragment extends Fragment {

    /** Unread one-to-one/troop messages and unread room messages. */
    public interface UnreadCountListener {
        void onCountsChanged(int unreadMessages, int unreadRoomMessages);
    }

    private ViewPager pager;
    private TextView chatsTab;
    private TextView roomsTab;
    /**
     * The pages are created once per home fragment, and getItem hands back these same instances.
     */
    private final IMFragment chatsPage = new IMFragment();
    private final RoomConversationsFragment roomsPage = new RoomConversationsFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_im_home, container, false);
        pager = root.findViewById(R.id.im_home_pager);
        chatsTab = root.findViewById(R.id.im_home_tab_chats);
        roomsTab = root.findViewById(R.id.im_home_tab_rooms);
        // Both pages share one listener, and each call rewrites both titles, so every report must
        // carry both counts.
        UnreadCountListener counts = this::showCounts;
        chatsPage.setUnreadListener(counts);
        roomsPage.setUnreadCountListener(counts);
        // With this behavior, only the visible page is resumed and the other stays at most
        // started.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? chatsPage : roomsPage;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        chatsTab.setOnClickListener(v -> pager.setCurrentItem(0));
        roomsTab.setOnClickListener(v -> pager.setCurrentItem(1));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                chatsTab.setSelected(position == 0);
                roomsTab.setSelected(position == 1);
            }
        });
        // onPageSelected does not fire for the first page, so the initial selection is set here by
        // hand.
        chatsTab.setSelected(true);
        showCounts(0, 0);
        return root;
    }

    void showCounts(int unreadMessages, int unreadRoomMessages) {
        // Counts that arrive before the views exist are dropped.
        if (chatsTab == null) {
            return;
        }
        // For example, 3 unread shows the unread title with 3, while 0 or a negative count shows
        // the plain title.
        chatsTab.setText(unreadMessages > 0 ? getString(R.string.im_home_chats_unread, unreadMessages) : getString(R.string.im_home_chats));
        roomsTab.setText(unreadRoomMessages > 0 ? getString(R.string.im_home_rooms_unread, unreadRoomMessages) : getString(R.string.im_home_rooms));
    }
}
