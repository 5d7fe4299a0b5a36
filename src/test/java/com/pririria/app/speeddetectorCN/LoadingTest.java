/*
 * Drives the Loading activity through its start-up checks, one case per test. The @Before sets up
 * a phone that passes every check, so each test breaks only the check it targets. The helpers
 * poll: waitFor idles the main looper every 100 ms for up to 60 s, because requests to the server
 * answer on another thread and post back. shown, answer and started build on waitFor to wait for
 * an alert with a given message, press one of its buttons, and take the next activity started.
 */
package com.pririria.app.speeddetectorCN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;

import com.pririria.app.speeddetector.api.MyPreference;
import com.pririria.app.speeddetector.api.Request;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The start-up gate: agreement, network, GPS, version check and login. */
@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

    private Context app;

    @Before
    public void phone() {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        gps(true);
        // A saved agreement skips the agreement dialog, which only the first test brings back.
        MyPreference.saveIsAgree(app, true);
    }

    private void gps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            // Fails the test with "timed out" once the deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks that other threads posted to the main looper, where dialogs are
            // shown.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** Waits for an alert showing the message and returns it. */
    static AlertDialog shown(int message) throws InterruptedException {
        String text = RuntimeEnvironment.getApplication().getString(message);
        // getMessage returns a CharSequence, hence String.valueOf before comparing it with the
        // resource text.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits until an alert has shown the message and closed itself (MyViews.alertMessage). */
    static void shownAndGone(int message) throws InterruptedException {
        AlertDialog dialog = shown(message);
        // The alert closes itself, so this wait ends without any button being pressed.
        waitFor(() -> !dialog.isShowing());
    }

    /** Presses the button of the alert showing the message. */
    static void answer(int message, int button) throws InterruptedException {
        shown(message).getButton(button).performClick();
        // Idles so that work posted by the click runs before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started(Context from) throws InterruptedException {
        // Peeking does not consume the intent and getNextStartedActivity does, so each call
        // returns the activity started after the previous one.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Loading launch() {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(Loading.class).setup().get();
    }

    @Test
    public void agreementOkSavesTheChoiceAndGoesOnCancelCloses() throws Exception {
        MyPreference.saveIsAgree(app, false);
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.CheckBox_Agree)).setChecked(true);
        dialog.findViewById(R.id.Button_Ok).performClick();
        assertTrue(MyPreference.getIsAgree(app));
        assertEquals(Sign.class.getName(), started(app).getComponent().getClassName());

        MyPreference.saveIsAgree(app, false);
        Loading loading = launch();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Button_Cancel).performClick();
        assertTrue(loading.isFinishing());
    }

    @Test
    public void noNetworkAlertsAndCloses() throws Exception {
        // With no active network, the first alert is no_network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Loading loading = launch();
        answer(R.string.no_network, DialogInterface.BUTTON_POSITIVE);
        assertTrue(loading.isFinishing());
    }

    @Test
    public void gpsOffYesOpensLocationSettingsNoCloses() throws Exception {
        gps(false);
        launch();
        answer(R.string.gps_enable, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(app).getAction());

        Loading loading = launch();
        answer(R.string.gps_enable, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(loading.isFinishing());
    }

    @Test
    public void noAnswerFromTheServerAlertsToCheckTheNetwork() throws Exception {
        // Stopping the server leaves its requests unanswered; the finally block starts it again so
        // later tests find it running.
        StandInServer.stop();
        try {
            Loading loading = launch();
            answer(R.string.check_network, DialogInterface.BUTTON_POSITIVE);
            assertTrue(loading.isFinishing());
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void anotherVersionOpensTheStorePage() throws Exception {
        // The property is cleared in the finally block so that later tests are not affected.
        System.setProperty("standin.version", "2.0");
        try {
            Loading loading = launch();
            answer(R.string.version_wrong, DialogInterface.BUTTON_POSITIVE);
            Intent store = started(app);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The store page's address ends with this package's id.
            assertTrue(store.getDataString().endsWith("id=" + app.getPackageName()));
            assertTrue(loading.isFinishing());
        } finally {
            System.clearProperty("standin.version");
        }
    }

    @Test
    public void aKnownUidGoesToTheMainScreenAnUnknownOneToSign() throws Exception {
        // The uid comes from a real registration with the server, so the launch finds it known;
        // "unknown" below was never registered.
        MyPreference.saveUid(app, Request.sendRegister("860000000000001", "1", "2", "1", "460"));
        launch();
        assertEquals(SpeedDetector.class.getName(), started(app).getComponent().getClassName());

        MyPreference.saveUid(app, "unknown");
        launch();
        assertEquals(Sign.class.getName(), started(app).getComponent().getClassName());
    }
}
