/*
 * Exercises two background services under Robolectric. The first test starts LoverService through
 * its static helper and builds the service from the start intent that was recorded. It then sends
 * a sticky battery broadcast and checks the foreground notification and the static batteryData,
 * and checks that stopping clears every notification. The second test registers a user, turns the
 * chat switch on the general settings screen off and then on, and confirms the dialog. It then
 * builds ChatStateService from the intent that was started. chatStateService drains the recorded
 * start or stop queue until it reaches a ChatStateService intent, so intents for other services
 * are thrown away.
 */
package com.fenvirel.lover;

import static com.fenvirel.AppSteps.await;
import static com.fenvirel.AppSteps.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.alibaba.fastjson.JSON;
import com.fenvirel.lover.models.LoverConfiguration;
import com.fenvirel.setting.GeneralSettingActivity;
import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;

/**
 * The partner-status service and the background chat service.
 */
@RunWith(RobolectricTestRunner.class)
public class LoverServicesTest {

    /**
     * JUnit runs this once, before the first test of the class, so whatever StandIns.start brings
     * up is already there for register and for the services.
     */
    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @Test
    public void collectingShowsThePartnerNotificationAndTracksTheBattery() {
        Context app = RuntimeEnvironment.getApplication();
        // The configuration is parsed from JSON, so the service receives startType 1 and nickname
        // "Kim". Under Robolectric, starting a service only records the intent and does not create
        // the service.
        LoverService.startLoverService(app, JSON.parseObject("{\"startType\":1,\"nickname\":\"Kim\"}", LoverConfiguration.class));
        // This pops the oldest recorded start intent, which is the one the helper just sent as
        // long as nothing else was queued before it.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LoverService.class.getName(), started.getComponent().getClassName());
        // create and then startCommand (flags 0, startId 1) run the lifecycle that a real start
        // would run, with the intent that carries the configuration.
        LoverService service = Robolectric.buildService(LoverService.class, started).create().startCommand(0, 1).get();
        // This reports level 40 of scale 100 while charging. Because the broadcast is sticky, a
        // receiver that registers after it was sent still gets it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // Receivers run on the main looper, so it must be idled before batteryData can be set.
        ShadowLooper.idleMainLooper();
        assertNotNull(Shadows.shadowOf(service).getLastForegroundNotification());
        assertNotNull(LoverService.batteryData);
        // After the stop, the notification manager must hold no notifications at all, so the
        // foreground notification has to go with the service.
        LoverService.stopLoverService(app);
        assertTrue(Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void theSettingSwitchStartsTheChatService() throws Exception {
        // Registering logs a user in, and the switch's default state depends on that.
        register("18600000200", "secret-c");
        GeneralSettingActivity settings = Robolectric.buildActivity(GeneralSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GeneralSettingActivity.class)).setup().get();
        android.widget.Switch chat = settings.findViewById(R.id.Br);
        // a logged-in user has it on by default: off stops the service, on again starts it
        await(chat::isChecked);
        assertTrue(chat.isChecked());
        // The first click turns the switch off, which should stop ChatStateService.
        chat.performClick();
        // the IM service the log-in starts may come and go in the same lists: only this service's counts
        await(() -> chatStateService(Shadows.shadowOf(RuntimeEnvironment.getApplication())::getNextStoppedService) != null);
        chat.performClick();
        // turning it on asks first
        ((app.dialog.MessageDialog3) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // A lambda can capture only effectively final locals. The one-element array is final while
        // its slot can still be written.
        Intent[] started = new Intent[1];
        // taking the start consumes it: once taken it is kept, however often the condition is asked
        await(() -> started[0] != null || (started[0] = chatStateService(Shadows.shadowOf(RuntimeEnvironment.getApplication())::getNextStartedService)) != null);
        // The service is built from the captured intent, so it starts with exactly what the
        // settings screen sent.
        ChatStateService service = Robolectric.buildService(ChatStateService.class, started[0]).create().startCommand(0, 1).get();
        assertEquals("chat_service", Shadows.shadowOf(service).getLastForegroundNotification().getChannelId());
        assertTrue(ChatStateService.running);
    }

    /** The next ChatStateService intent in a started or stopped list, passing over other services'. */
    private static Intent chatStateService(java.util.function.Supplier<Intent> next) {
        // Each get removes an intent from the shadow's queue, so intents that don't match are
        // discarded. The method returns null when the queue runs out without a match, and the
        // callers retry through await.
        for (Intent intent = next.get(); intent != null; intent = next.get()) {
            if (ChatStateService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
