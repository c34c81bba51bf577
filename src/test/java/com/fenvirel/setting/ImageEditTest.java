package com.fenvirel.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvirel.AppSteps;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;


/**
 * A new avatar or background from the profile screen: picked in the gallery, cropped
 * by the crop app, uploaded and submitted for review. The upload reads the crop through the app's
 * FileProvider, which under Robolectric on Java 17 needs the test JVM opened with
 * --add-opens java.base/java.io=ALL-UNNAMED.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageEditTest extends AppSteps {

    /** Picks a picture from the gallery in the source dialog, then lets the crop app answer OK. */
    private static void pickAndCrop(Activity screen, int slotId) throws Exception {
        // FileProvider keeps the roots of the first sandbox it served; each test has new folders
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(slotId).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(1).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
    }

    @Test
    public void aCroppedAvatarIsUploadedAndSubmitted() throws Exception {
        UserInformationActivity info = ProfileEditTest.profile("13200000019");
        EditUserAvatarActivity avatar = ProfileEditTest.editor(info, R.id.Kp, EditUserAvatarActivity.class, new Intent[1]);
        await(() -> avatar.canModifyAvatar);
        assertTrue(avatar.canModifyAvatar);

        pickAndCrop(avatar, R.id.wf);
        await(() -> received("api/synch/modify_anchor_info", "type", "2"));
        assertTrue(received("api/synch/modify_anchor_info", "type", "2"));
    }

    @Test
    public void aCroppedBackgroundIsUploadedAndSubmitted() throws Exception {
        UserInformationActivity info = ProfileEditTest.profile("13200000020");
        EditUserBackgroundActivity background = ProfileEditTest.editor(info, R.id.Ip, EditUserBackgroundActivity.class, new Intent[1]);
        await(() -> background.canChangeBackground);
        assertTrue(background.canChangeBackground);

        pickAndCrop(background, R.id.pf);
        await(() -> received("api/synch/modify_anchor_info", "type", "4"));
        assertTrue(received("api/synch/modify_anchor_info", "type", "4"));
    }
}
