package com.fenvirel.setting.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenvirel.AppSteps;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import standin.ApiServer;

/**
 * Anchor application, real-name certification and student verification, each
 * started as its callers start it; photos come from the camera, which writes where it was told.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest extends AppSteps {

    static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Taps the photo view; the camera app writes a picture into the screen's photo file. */
    static void shoot(Activity screen, int viewId) throws Exception {
        // FileProvider keeps the roots of the first sandbox it served; each test has new folders
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so it is opened by reflection and emptied before each
        // shot.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The camera permission is granted before the tap, so it is already held when the screen
        // handles the click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // getDeclaredField only sees fields declared on the screen's own class, so each screen
        // passed here must declare photoFile itself.
        Field photo = screen.getClass().getDeclaredField("photoFile");
        photo.setAccessible(true);
        try (FileOutputStream out = new FileOutputStream((File) photo.get(screen))) {
            // A 64 by 40 bitmap is enough to give the file content; the quality argument 100 has
            // no effect on PNG output.
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data Intent, so the screen has to read the picture from the file
        // it chose.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
    }

    @Test
    public void anchorApplicationNeedsTheAgreementThenIsSent() throws Exception {
        register("13000000023", "secret1");
        AnchorCertificationActivity anchor = start(AnchorCertificationActivity.class);
        int before = ApiServer.requests.size();
        anchor.findViewById(R.id.submit_button).performClick();
        // Without the agreement box ticked, the tap shows a fixed toast, and the unchanged request
        // count shows that nothing was sent.
        assertEquals("请阅读并同意《主播认证协议》", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ApiServer.requests.size());

        ((CheckBox) anchor.findViewById(R.id.agree_checkbox)).setChecked(true);
        anchor.findViewById(R.id.submit_button).performClick();
        await(anchor::isFinishing);
        assertTrue(anchor.isFinishing());
        assertTrue(received("api/synch/anchor_auth", null, null));
    }

    @Test
    public void realNameIsSentWithBothIdPhotos() throws Exception {
        register("13000000024", "secret1");
        RealNameCertificationActivity realName = start(RealNameCertificationActivity.class);
        ((EditText) realName.findViewById(R.id.Qm)).setText("Han Meimei");
        ((EditText) realName.findViewById(R.id.Rm)).setText("13000000024");
        ((EditText) realName.findViewById(R.id.Pm)).setText("110101199003074258");
        realName.findViewById(R.id.Om).performClick();
        // With the text filled in but no photos, submit only shows string resource ch.
        assertEquals(realName.getString(R.string.ch), ShadowToast.getTextOfLatestToast());

        int uploads = ApiServer.requests.size();
        shoot(realName, R.id.Mm);
        shoot(realName, R.id.Nm);
        // The await condition taps submit on every check, so the submit repeats until the screen
        // accepts it after the photo uploads. The grown request count then shows the uploads went
        // out.
        await(() -> {
            realName.findViewById(R.id.Om).performClick();
            return realName.isFinishing();
        });
        assertTrue(realName.isFinishing());
        assertTrue(ApiServer.requests.size() > uploads);
        assertTrue(received("api/synch/real_name_auth_code", "name", "Han Meimei"));
    }

    @Test
    public void studentCardPhotoIsUploadedThenTheFormIsSent() throws Exception {
        register("13000000025", "secret1");
        StudentVerifyActivity student = start(StudentVerifyActivity.class);
        ((EditText) student.findViewById(R.id.Ww)).setText("Li Lei");
        ((EditText) student.findViewById(R.id.Zw)).setText("No. 1 Middle School");
        ((EditText) student.findViewById(R.id.Xw)).setText("20240001");
        student.findViewById(R.id.Vw).performClick();
        // With the fields filled in but no photo, submit shows a fixed toast.
        assertEquals("请上传学生证照片", ShadowToast.getTextOfLatestToast());

        shoot(student, R.id.Yw);
        await(() -> {
            student.findViewById(R.id.Vw).performClick();
            return student.isFinishing();
        });
        // The form request must carry the typed student number as stu_id.
        assertTrue(received("api/marketing/submit_identity", "stu_id", "20240001"));
    }
}
