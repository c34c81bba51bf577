package com.fenvirel.videoptp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.upload.NonVipPtpQuota;
import app.upload.PtpModelCache;

/**
 * P5-24: the private cinema room's P2P video list (its host page is not in the tree: the list is
 * shown in a plain activity): auto-accept is kept per room, and a non-VIP user's seventh import of
 * the day is turned to the VIP offer.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPtpFragmentTest {

    // P5-24
    @Test
    public void autoAcceptIsKeptPerRoomAndTheDailyImportQuotaLeadsToVip() {
        GreenDaoManager.setDbName(7524);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoPtpFragment list = new VideoPtpFragment(824L);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();

        CheckBox autoAccept = list.getView().findViewById(R.id.SC);
        boolean before = autoAccept.isChecked();
        assertEquals(PtpModelCache.getInstance().isAutoAccept(824L), before);
        autoAccept.performClick();
        assertEquals(!before, autoAccept.isChecked());
        assertEquals(!before, PtpModelCache.getInstance().isAutoAccept(824L));
        assertEquals(before, PtpModelCache.getInstance().isAutoAccept(825L));

        // six videos imported today already
        for (int i = 0; i < 6; i++) {
            NonVipPtpQuota.addNonVipPtpVideo();
        }
        assertEquals(6, NonVipPtpQuota.getNonVipTodayPtpVideoNum());
        list.getView().findViewById(R.id.TC).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        ((app.dialog.MessageDialog3) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent vip = Shadows.shadowOf(host).getNextStartedActivity();
        assertNotNull(vip);
    }
}
