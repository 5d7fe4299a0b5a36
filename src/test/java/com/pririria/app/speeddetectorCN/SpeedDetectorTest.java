/*
 * Exercises the SpeedDetector main screen end to end under Robolectric. Each test opens the
 * activity with open(), feeds GPS fixes through drive() or driveToRadar(), and polls views and the
 * activity's SoundPool until the expected warning shows. drive() advances its own fixTime a second
 * per fix so the shadow location manager passes each fix, and it idles the main looper between
 * checks so posted UI work lands. Before each test StandInServer is started, a uid is saved and
 * GPS is enabled; closeScreen tears down whichever screen was opened. Reflection reaches the
 * screen's sound manager and detector for checks the views cannot show.
 */
package com.pririria.app.speeddetectorCN;

import static com.pririria.app.speeddetectorCN.LoadingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririria.app.speeddetector.api.Detector;
import com.pririria.app.speeddetector.api.MyPreference;
import com.pririria.app.speeddetector.api.SoundManager;
import com.pririria.app.speeddetector.api.Traffic;
import com.pririria.app.speeddetector.api.TrafficRequest;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main screen's jobs driven as a user does: GPS fixes from the shadow location manager, the
 * stand-in server's radars and reports, clicks on the screen's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedDetectorTest {

    /** The stand-in's radar at 25.04, 121.56: any direction, limit 50 km/h. */
    private static final double RADAR_LAT = 25.0400, RADAR_LON = 121.5600;
    /** The stand-in's radar at 25.08, 121.61, 7 km from the first: westbound, limit 100 km/h. */
    private static final double WEST_RADAR_LAT = 25.0800, WEST_RADAR_LON = 121.6100;
    /**
     * Bearings in degrees clockwise from north, as Location.setBearing takes them.
     */
    private static final float EAST = 90, WEST = 270;

    private final Context context = RuntimeEnvironment.getApplication();
    private final LocationManager gps = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Set only by open(); stays null in tests that never open the screen, which closeScreen()
     * checks.
     */
    private ActivityController<SpeedDetector> controller;
    private SpeedDetector screen;
    /**
     * Time of the last fix sent. drive() adds 1000 ms per fix, so successive fixes are a second
     * apart whatever the wall clock does.
     */
    private long fixTime = System.currentTimeMillis();

    @Before
    public void phone() {
        standin.StandInServer.start();
        MyPreference.saveUid(context, "1001");
        // GPS is enabled before any screen opens, so the first simulated fix can reach it.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void closeScreen() {
        if (controller != null) {
            // Walks the activity back down the lifecycle in the reverse of the order setup()
            // brought it up.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void speedGaugeAndRoadAfterTheFirstFixAndCustomOverSpeed() {
        // Saved before open() so the screen starts with them. The 55 is the custom limit the
        // over-speed check below relies on.
        MyPreference.saveSettings(context, true, true, true, true, 55);
        open();
        // Before any fix, 1.5 s of idling must leave the GPS-state image and no-GPS bar shown and
        // the speed hidden.
        sleepIdle(1500);
        assertTrue(shown(R.id.ImageView_GpsState) && shown(R.id.ImageView_NoGpsBar));
        assertFalse(shown(R.id.ImageView_SpeedNowState) || shown(R.id.TextView_SpeedNow));

        // 18.3 m/s is 65.88 km/h, shown as 65: over the custom 55 + 5, with no trap around
        drive(24.15, 120.67, 18.3f, 45, () -> "65".equals(text(R.id.TextView_SpeedNow)) && shown(R.id.ImageView_Tip));
        assertFalse(shown(R.id.ImageView_GpsState) || shown(R.id.ImageView_NoGpsBar));
        assertTrue(shown(R.id.ImageView_SpeedNowState) && shown(R.id.TextView_SpeedNow));
        // 65 km/h is expected to select the img_speed_70 gauge image.
        assertEquals(R.drawable.img_speed_70, resId(((ImageView) view(R.id.ImageView_SpeedNowState)).getDrawable()));
        Drawable road = view(R.id.ImageView_Road).getBackground();
        assertEquals(R.drawable.animation_road3, resId(road));
        assertTrue(((AnimationDrawable) road).isRunning());
        assertTrue(sounds().wasResourcePlayed(R.raw.speedlimit));
    }

    @Test
    public void radarAheadWarnsFarThenNearWithMarkersAndOverSpeed() {
        open(); // downtown: 500 / 150 m
        // fixes counts the fixes sent at 450 m before the far marker and sound appear; the radar
        // must take at least five fixes to lock.
        int fixes = driveToRadar(450, () -> shown(R.id.ImageView_Far) && sounds().wasResourcePlayed(R.raw.camera_far));
        assertTrue("locked after " + fixes + " fixes", fixes >= 5);
        assertFalse(shown(R.id.ImageView_Tip)); // over the limit on the locking round only
        // At 72 km/h against the radar's 50 km/h limit, the tip and speedlimit sound are awaited
        // at the same 450 m point.
        driveToRadar(450, () -> shown(R.id.ImageView_Tip) && sounds().wasResourcePlayed(R.raw.speedlimit));
        // At 250 m the car is inside the 500 m far distance but outside the 150 m near one, so
        // only the mid marker shows and the near sound has not played.
        driveToRadar(250, () -> shown(R.id.ImageView_Mid) && !shown(R.id.ImageView_Far));
        assertFalse(sounds().wasResourcePlayed(R.raw.camera_near));
        // At 100 m, inside 150 m, the near marker and its sound come.
        driveToRadar(100, () -> shown(R.id.ImageView_Near) && sounds().wasResourcePlayed(R.raw.camera_near));
        assertFalse(shown(R.id.ImageView_Mid) || shown(R.id.ImageView_Far));
        // The far sound played once across all the far-range fixes.
        assertEquals(1, sounds().getResourcePlaybacks(R.raw.camera_far).size());

        // on to another radar, heading west toward it: the far one is let go and the new one warns
        drive(WEST_RADAR_LAT, east(WEST_RADAR_LAT, WEST_RADAR_LON, 450), 20, WEST,
                () -> sounds().getResourcePlaybacks(R.raw.camera_far).size() == 2);
    }

    @Test
    public void scaledSoundPlaysAtTheStreamVolumeTimesTheRate() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Stream volume 10 gives a base volume of 10 / max. The 0.5 argument to playSound is
        // expected to halve it, so the left volume played is (10 / max) / 2.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        SoundManager manager = new SoundManager();
        manager.initSounds(context);
        manager.addSound(4, R.raw.speedlimit);
        manager.playSound(4, 0.5, 1);
        // mSoundPool is private in SoundManager and read by reflection to reach the shadow's
        // playback record.
        SoundPool pool = ReflectionHelpers.getField(manager, "mSoundPool");
        float volume = 10f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(volume / 2, shadowOf(pool).getResourcePlaybacks(R.raw.speedlimit).get(0).leftVolume, 0.001);
    }

    @Test
    public void oneWarningAndOverSpeedOffMuteTheirSounds() {
        MyPreference.saveSettings(context, true, false, false, false, 100);
        open();
        driveToRadar(450, () -> shown(R.id.ImageView_Far) && shown(R.id.ImageView_Tip));
        // With these settings the far marker and tip still show, but their sounds must not play,
        // while the near sound still does.
        assertFalse(sounds().wasResourcePlayed(R.raw.camera_far) || sounds().wasResourcePlayed(R.raw.speedlimit));
        driveToRadar(100, () -> shown(R.id.ImageView_Near) && sounds().wasResourcePlayed(R.raw.camera_near));
    }

    @Test
    public void jamAndPoliceNearbyShowAndSoundOncePerRun() {
        double lat = 23.0, lon = 120.2;
        // Both reports are placed 800 m east of the start and sent before the screen opens.
        String reportLon = String.valueOf(east(lat, lon, 800));
        assertTrue(TrafficRequest.sendReport(String.valueOf(lat), reportLon));
        assertTrue(TrafficRequest.sendPoliceReport(String.valueOf(lat), reportLon));
        open();
        // Driving east at 10 m/s toward both reports, the police marker, the map_suck_line_s jam
        // line and both sounds are awaited together.
        drive(lat, lon, 10, EAST, () -> shown(R.id.ImageView_Police)
                && resId(((ImageView) view(R.id.ImageView_Suck_line)).getDrawable()) == R.drawable.map_suck_line_s
                && sounds().wasResourcePlayed(R.raw.police) && sounds().wasResourcePlayed(R.raw.traffic));

        // 1600 m on, both reports still in range: a new query, no new sounds
        Traffic[] police = TrafficRequest.getPolice();
        // getPolice() returning a different array object from the saved one shows a new query was
        // made.
        drive(lat, east(lat, lon, 1600), 10, EAST, () -> TrafficRequest.getPolice() != police);
        // Extra idling gives any late sound time to play before the playbacks are counted.
        sleepIdle(1500);
        assertTrue(shown(R.id.ImageView_Police));
        assertEquals(1, sounds().getResourcePlaybacks(R.raw.police).size());
        assertEquals(1, sounds().getResourcePlaybacks(R.raw.traffic).size());
    }

    @Test
    public void reportPoliceAndTrafficJamAtTheFix() throws Exception {
        open();
        // Before any fix, both report buttons answer with a dialog saying reporting is not
        // possible.
        click(R.id.ImageButton_Police);
        assertEquals(context.getString(R.string.cannot_report_police), message());
        click(R.id.ImageButton_Long);
        assertEquals(context.getString(R.string.cannot_report_traffic), message());

        // A non-null police list shows the screen has a fix and has queried the server.
        drive(24.8, 120.97, 10, EAST, () -> TrafficRequest.getPolice() != null);
        assertFalse(shown(R.id.ImageView_Police));
        click(R.id.ImageButton_Police);
        LoadingTest.shown(R.string.police_report_success);
        waitFor(() -> shown(R.id.ImageView_Police) && sounds().wasResourcePlayed(R.raw.police));
        click(R.id.ImageButton_Long);
        LoadingTest.shown(R.string.traffic_report_success);

        // With the server down both reports must fail; finally restarts it for later tests.
        standin.StandInServer.stop();
        try {
            click(R.id.ImageButton_Police);
            LoadingTest.shown(R.string.police_report_failed);
            click(R.id.ImageButton_Long);
            LoadingTest.shown(R.string.traffic_report_failed);
        } finally {
            standin.StandInServer.start();
        }
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> !last.isShowing()); // its closing thread ends before the next test
    }

    @Test
    public void settingsAreAppliedOnReturnAndAboutOpens() {
        open();
        click(R.id.ImageButton_Setting);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Setting.class.getName(), intent.getComponent().getClassName());
        // The main screen is paused while Setting runs; the resume below is what makes it pick up
        // the new settings.
        controller.pause();
        ActivityController<Setting> settings = Robolectric.buildActivity(Setting.class, intent).setup();
        Setting s = settings.get();
        s.findViewById(R.id.ImageView_HighSpeed).performClick();
        s.findViewById(R.id.ImageView_One).performClick();
        View overSpeed = s.findViewById(R.id.ImageButton_SoundOverSpeed);
        overSpeed.performClick();
        // Turning over-speed off shows btn_off and makes the custom-speed choice unclickable; the
        // second click turns it back on.
        assertEquals(R.drawable.btn_off, resId(((ImageView) overSpeed).getDrawable()));
        assertFalse(s.findViewById(R.id.ImageView_SetMyself).isClickable());
        overSpeed.performClick();
        s.findViewById(R.id.ImageView_SetMyself).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.LinearLayout_SetSpeedSelf).getVisibility());
        TextView custom = s.findViewById(R.id.TextView_CustomSpeed);
        // The custom speed moves in steps of 5 from 100. One minus gives 95; ten more would reach
        // 45 but stop at 50; twenty plus would reach 150 but stop at 135; the last minus leaves
        // 130.
        s.findViewById(R.id.ImageView_SetSpeedLess).performClick();
        assertEquals("95", custom.getText().toString());
        for (int i = 0; i < 10; i++) {
            s.findViewById(R.id.ImageView_SetSpeedLess).performClick();
        }
        assertEquals("50", custom.getText().toString());
        for (int i = 0; i < 20; i++) {
            s.findViewById(R.id.ImageView_SetSpeedAdd).performClick();
        }
        assertEquals("135", custom.getText().toString());
        s.findViewById(R.id.ImageView_SetSpeedLess).performClick();
        // Back finishes Setting, which is then torn down before the main screen resumes.
        s.findViewById(R.id.ImageView_Back).performClick();
        assertTrue(s.isFinishing());
        settings.pause().stop().destroy();

        controller.resume();
        // detector is private in SpeedDetector. Its fields show what resume applied: HighSpeed
        // gives 1000 / 300 m warning distances, and the custom 130 is in use.
        Detector detector = ReflectionHelpers.getField(screen, "detector");
        assertEquals(1000, detector.mFirstDistance);
        assertEquals(300, detector.mSecondDistance);
        assertEquals(130, detector.customSpeed);
        assertTrue(detector.mSetSelf);
        // ImageView_One's click is expected to have cleared the times setting, and over-speed ends
        // on after its two clicks.
        assertFalse(MyPreference.getTimes(context));
        assertTrue(MyPreference.getOverSpeed(context));

        click(R.id.ImageButton_About);
        intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(About.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(About.class, intent).setup().pause().stop().destroy();
    }

    private void open() {
        controller = Robolectric.buildActivity(SpeedDetector.class).setup();
        screen = controller.get();
    }

    /** Drives east toward the radar, a fix a second at metres before it, at 20 m/s (72 km/h). */
    private int driveToRadar(int metres, BooleanSupplier until) {
        // A negative distance places the start west of the radar, so heading east closes on it;
        // for example, -450 puts it 450 m short.
        return drive(RADAR_LAT, east(RADAR_LAT, RADAR_LON, -metres), 20, EAST, until);
    }

    /**
     * Sends a fix at the point about once a second until the screen shows what is awaited; returns
     * the number of fixes sent.
     */
    private int drive(double lat, double lon, float speed, float bearing, BooleanSupplier until) {
        // Gives up after 60 s of wall time, failing the test rather than looping forever.
        long end = System.currentTimeMillis() + 60000;
        for (int fixes = 1; System.currentTimeMillis() < end; fixes++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lon);
            fix.setSpeed(speed);
            fix.setBearing(bearing);
            fix.setTime(fixTime += 1000);
            fix.setElapsedRealtimeNanos(fixTime * 1000000); // the shadow passes one fix a second by this
            shadowOf(gps).simulateLocation(fix);
            // Up to ten 100 ms checks per fix keep the pace near one fix a second; a match returns
            // at once with the count so far.
            for (int i = 0; i < 10; i++) {
                if (idleAndCheck(until)) {
                    return fixes;
                }
                sleep(100);
            }
        }
        throw new AssertionError("not shown after 60 s of driving");
    }

    private void sleepIdle(long millis) {
        // Idles and sleeps in 100 ms steps, with a final idle so work posted during the last sleep
        // also runs.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean idleAndCheck(BooleanSupplier until) {
        shadowOf(Looper.getMainLooper()).idle();
        return until.getAsBoolean();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The longitude metres east (west when negative) of the point. */
    private static double east(double lat, double lon, double metres) {
        // A degree of longitude spans about 111320 m at the equator, shrinking by cos(latitude).
        // At 25.04 degrees, 450 m is about 450 / (111320 × 0.906) ≈ 0.00446 degrees.
        return lon + metres / (111320 * Math.cos(Math.toRadians(lat)));
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Idling after the click runs what the click posted before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static int resId(Drawable drawable) {
        // Drawables are compared by the resource the shadow records they were created from.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown; String.valueOf turns the CharSequence message into a
        // comparable string.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private ShadowSoundPool sounds() {
        // Reaches the screen's private SoundPool through mSoundManager so playbacks can be counted
        // per resource.
        Object manager = ReflectionHelpers.getField(screen, "mSoundManager");
        SoundPool pool = ReflectionHelpers.getField(manager, "mSoundPool");
        return shadowOf(pool);
    }
}
