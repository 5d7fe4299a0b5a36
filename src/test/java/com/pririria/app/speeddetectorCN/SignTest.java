/*
 * Drives the registration activity Sign under Robolectric. phone() starts StandInServer and gives
 * the shadow telephony manager a device ID before each test. filledIn() toggles the sex button and
 * fills the year and engine-size pickers. Each test then clicks OK: success must start
 * SpeedDetector with a uid that logs in, and failures must show a message that closes again with
 * no uid saved.
 */
package com.pririria.app.speeddetectorCN;

import static com.pririria.app.speeddetectorCN.LoadingTest.shownAndGone;
import static com.pririria.app.speeddetectorCN.LoadingTest.started;
import static com.pririria.app.speeddetectorCN.LoadingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;

import com.pririria.app.speeddetector.api.MyPreference;
import com.pririria.app.speeddetector.api.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Registration: sex, year and engine size through their buttons, then OK. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

    private Context app;

    @Before
    public void phone() {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // The device ID is set on the shadow before any Sign activity is built in a test.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000002");
    }

    /** Opens the picker behind the button and picks the item. */
    private static void pick(Sign sign, int button, int item) throws InterruptedException {
        sign.findViewById(button).performClick();
        // The button's click is expected to open a list dialog, so the latest AlertDialog is the
        // one just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // The expected label comes from the array the picker lists: register_year for Button_Year,
        // register_cc for any other button. For example, item 2 on Button_Year gives element 2 of
        // register_year.
        String label = sign.getResources().getStringArray(
                button == R.id.Button_Year ? R.array.register_year : R.array.register_cc)[item];
        // The button text is polled until it matches rather than asserted at once, since the
        // update may land after the click returns.
        waitFor(() -> label.equals(((Button) sign.findViewById(button)).getText().toString()));
    }

    private Sign filledIn() throws InterruptedException {
        Sign sign = Robolectric.buildActivity(Sign.class).setup().get();
        // One click moves the sex button to btn_girl, checked through the resource its background
        // was created from.
        sign.findViewById(R.id.ImageButton_Sex).performClick();
        assertEquals(R.drawable.btn_girl,
                shadowOf(sign.findViewById(R.id.ImageButton_Sex).getBackground()).getCreatedFromResId());
        pick(sign, R.id.Button_Year, 2);
        pick(sign, R.id.Button_CC, 1);
        return sign;
    }

    @Test
    public void okRegistersSavesTheUidAndOpensTheMainScreen() throws Exception {
        filledIn().findViewById(R.id.ImageButton_Ok).performClick();
        assertEquals(SpeedDetector.class.getName(), started(app).getComponent().getClassName());
        assertTrue(Request.getLogin(MyPreference.getUid(app)));
    }

    @Test
    public void noAnswerShowsTheConnectionError() throws Exception {
        Sign sign = filledIn();
        // With the server stopped the OK request fails; finally restarts it so later tests find it
        // running.
        StandInServer.stop();
        try {
            sign.findViewById(R.id.ImageButton_Ok).performClick();
            shownAndGone(R.string.connection_error);
            assertNull(MyPreference.getUid(app));
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void okBeforeThePickersHoldAValueShowsNoData() throws Exception {
        Sign sign = Robolectric.buildActivity(Sign.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // laid out: the spinners report their first items
        // With nothing picked, OK must refuse with sign_nodata and save no uid.
        sign.findViewById(R.id.ImageButton_Ok).performClick();
        shownAndGone(R.string.sign_nodata);
        assertNull(MyPreference.getUid(app));
    }
}
