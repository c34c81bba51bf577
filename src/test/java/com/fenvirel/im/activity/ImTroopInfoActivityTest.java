/*
 * Tests that a troop code scanned from the home opens the troop screen, which then loads the troop
 * by id. scanned signs a user up, starts the app from the launcher and sends the Dart "onScan"
 * call over the chat method channel. It then answers the scanner's request with an encrypted troop
 * code and builds the troop screen from the intent the home starts. One test creates the troop
 * through an owner connected to the IM server, checks the name and the join request the owner
 * receives. The other uses an id with no troop.
 */
package com.fenvirel.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.AppSteps;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.im.ImPeer;
import com.fenvirel.im.ImRelaySession;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.MainActivity;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.crypto.AesCipher;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * A troop's QR code scanned from the home (MainActivity's scan result) opens the troop's screen
 * with its id only: the screen asks the API server for the troop the IM server keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppSteps.ReceiverResultOnDelivery.class)
public class ImTroopInfoActivityTest {

    /** The user signs up and starts the app, scans the code of this troop and gets its screen. */
    private static ImTroopInfoActivity scanned(String phone, long troop) throws Exception {
        AppSteps.signUp(phone);
        MainActivity main = ImRelaySession.startFromLauncher();
        // Clears the activities started during launch, so the later getNextStartedActivity returns
        // the troop screen.
        Shadows.shadowOf(main).clearNextStartedActivities();
        // the home's scan button (the camera allowed) opens the scanner, which reads the troop's
        // code (QrCodeUtil.encodeType2QrCode)
        Shadows.shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // The Result callbacks are empty because the test only watches for the scanner being
        // started for a result.
        main.getFlutterEngine().getDartExecutor().methodCallFromDart(VideoHomeApplication.flutterChatMethodChannel,
                new MethodCall("onScan", null), new MethodChannel.Result() {
                    public void success(Object r) { }
                    public void error(String c, String m, Object d) { }
                    public void notImplemented() { }
                });
        ImTestServer.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivityForResult() != null);
        // The code the home reads: "e=1:v=" followed by the AES encryption, under the chat key, of
        // "t=2:v=" and the troop id.
        String text = "e=1:v=" + AesCipher.encrypt("t=2:v=" + troop, ChatConfig.CHAT_AES_KEY);
        // Answers the scanner's request with RESULT_OK, result type 1 and the code text, as the
        // scanner would return them.
        Shadows.shadowOf(main).receiveResult(Shadows.shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", text));
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ImTroopInfoActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ImTroopInfoActivity.class, next).setup().get();
    }

    @Test
    public void aScannedTroopShowsItsNameAndTheJoinRequestReachesItsOwner() throws Exception {
        standin.StandIns.start();
        // The sign-up reply body is the new user's id, which is parsed as the owner's id.
        long owner = Long.parseLong(AppSteps.post("api/account/signup", "phone=13900002511&nickname=Olga&password=pw"));
        ImPeer ownerPhone = new ImPeer(owner);
        // The owner's connection asks the IM server to create the troop, and the reply carries its
        // troop_id.
        long troop = ownerPhone.ask("{\"type\":9081,\"troop_name\":\"Hikers\"}").getLongValue("troop_id");

        ImTroopInfoActivity screen = scanned("13900002512", troop);
        long me = SessionManager.getInstance().getUserId();
        ListView list = screen.findViewById(R.id.ne);
        // Position 0 is the header that shows the troop's name in view oe. Position 1, clicked
        // next, is the row that sends the join request.
        ImTestServer.waitFor(() -> list.getHeaderViewsCount() > 0);
        assertEquals("Hikers", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.oe)).getText().toString());
        list.performItemClick(null, 1, 1);
        // The owner's connection waits for a type 8011 message naming this user and this troop.
        JSONObject asked = ownerPhone.next(8011);
        assertEquals(me, asked.getLongValue("request_user_id"));
        assertEquals(troop, asked.getLongValue("troop_id"));
        ImTestServer.waitFor(screen::isFinishing);
        ownerPhone.closeBlocking();
    }

    @Test
    public void anUnknownTroopTellsTheInfoFailed() throws Exception {
        ImTroopInfoActivity screen = scanned("13900002513", 987654321L);
        // Waits for the failure toast. The list never gets an adapter because no troop came back.
        ImTestServer.waitFor(() -> "\u83b7\u53d6\u7fa4\u4fe1\u606f\u5931\u8d25".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ListView) screen.findViewById(R.id.ne)).getAdapter());
    }
}
