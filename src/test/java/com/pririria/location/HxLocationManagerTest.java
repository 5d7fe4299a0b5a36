/*
 * Tests HxLocationManager against Robolectric's location, telephony and Wi-Fi shadows, with
 * StandInServer answering its network calls. setUp gives the shadow phone a network operator and
 * builds a fresh manager for each test. fix() and cell() inject a GPS fix and a GSM cell, and
 * drainRpc() waits for jobs already queued on RpcWorker. The tests cover the GPS fix and its loss,
 * cell upload then lookup, how the hybrid location chooses between GPS, server cell and Android
 * network fixes, and Wi-Fi scan posting.
 */
package com.pririria.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.pririria.rpc.RpcWorker;
import com.pririria.util.worker.Job;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.StandInServer;

/**
 * HxLocationManager with Robolectric's location, telephony and Wi-Fi shadows as the phone and the
 * stand-in as the location and Wi-Fi services.
 */
@RunWith(RobolectricTestRunner.class)
public class HxLocationManagerTest {
    /**
     * Point of every fix; after the upload the cell is expected to be located at this same point.
     */
    private static final double LAT = 25.0478;
    private static final double LON = 121.517;

    private Application app;
    private ShadowLocationManager gps;
    private ShadowTelephonyManager phone;
    private HxLocationManager lm;

    @Before
    public void setUp() {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setNetworkOperator("46692");
        lm = new HxLocationManager(app);
    }

    @Test
    public void gpsFixHasSpeedAndBearingUntilProviderIsDisabled() {
        lm.startCollect();
        fix();
        IntLocation loc = lm.getGpsLocation();
        // 25.0478 degrees in millionths is 25047800.
        assertEquals(25047800, loc.getLatitudeE6());
        assertEquals(10f, loc.getSpeed(), 0.01f);
        assertTrue(loc.hasBearing());
        assertEquals(90f, loc.getBearing(), 0.01f);

        // Disabling the provider must clear the GPS location and mark it invalid once the main
        // looper runs.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertNull(lm.getGpsLocation());
        assertFalse(lm.getGpsIsValid());
    }

    @Test
    public void uploadedCellIsLocatedAndWinsOverStaleGps() throws Exception {
        lm.startAll();
        fix();
        // A cell set after the fix makes one collected entry, which the upload then empties.
        cell(0x2001, 0x3001);
        assertEquals(1, lm.getCollectInfoSize());
        lm.uploadCellLocation();
        assertEquals(0, lm.getCollectInfoSize());
        // Lets the upload and the cell query queued with it run before the lookup is checked.
        drainRpc();
        // asked before the upload taught it, the cell was unknown
        assertNull(lm.getLatestCellLocation());

        // the same cell again after another one: asked again, now known
        cell(0x2001, 0x3002);
        drainRpc();
        // Switching to another cell and back makes the manager ask again for the first one, now
        // known to the server.
        cell(0x2001, 0x3001);
        waitFor(() -> lm.getLatestCellLocation() != null);
        IntLocation cellLoc = lm.getLatestCellLocation();
        // The server's cell location is also the manager's latest location from the server, as the
        // same object.
        assertSame(lm.getLatestPriririaLocation(), cellLoc);
        assertEquals(LAT, cellLoc.getLatitude(), 1e-5);
        assertEquals(LON, cellLoc.getLongitude(), 1e-5);

        IntLocation gpsLoc = lm.getGpsLocation();
        // A fix dated now wins the hybrid choice; one dated 60 s ago loses to the cell location.
        gpsLoc.setTimespan(System.currentTimeMillis());
        assertSame(gpsLoc, lm.getHybridLocation());
        gpsLoc.setTimespan(System.currentTimeMillis() - 60000);
        assertSame(cellLoc, lm.getHybridLocation());

        // Android's network fix stands for a cell location once the server's is a cell one
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(25.05);
        network.setLongitude(121.52);
        // Elapsed time is set to now so the shadow delivers the network fix as current.
        network.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        gps.simulateLocation(network);
        idle();
        // 25.05 in millionths is 25050000: the network fix has replaced the cell location.
        assertEquals(25050000, lm.getLatestCellLocation().getLatitudeE6());
        assertSame(lm.getLatestAndroidGsmLocation(), lm.getHybridLocation());
    }

    @Test
    public void wifiScanIsPostedWithFixAndCell() throws Exception {
        ScanResult ap = new ScanResult();
        ap.BSSID = "00:11:22:33:44:55";
        // An SSID with a comma and quotes; the expected posted line shows them removed.
        ap.SSID = "Cafe, \"Corner\"";
        ap.level = -60;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE))
                .setScanResults(Collections.singletonList(ap));
        // The ID keys the scans StandInServer records, read back by wifiScans.
        lm.setID("hxlm-test");
        lm.startAll();
        cell(0x1234, 0x5678);
        fix(); // starts a scan, whose results are broadcast

        waitFor(() -> !StandInServer.wifiScans("hxlm-test").isEmpty());
        List<String> scans = StandInServer.wifiScans("hxlm-test");
        // The line joins with semicolons an encoded first field, the fix's latitude and longitude,
        // the BSSID, the cleaned SSID and the level.
        assertEquals("0101d2005c123400005678;25.0478;121.517;00:11:22:33:44:55;Cafe Corner;-60",
                scans.get(0));
    }

    private void fix() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(LAT);
        l.setLongitude(LON);
        l.setSpeed(10f);
        l.setBearing(90f);
        l.setTime(System.currentTimeMillis());
        // Elapsed time of now, so the shadow passes the fix on as fresh.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(l);
        idle();
    }

    private void cell(int lac, int cid) {
        GsmCellLocation c = new GsmCellLocation();
        c.setLacAndCid(lac, cid);
        phone.setCellLocation(c);
    }

    /** Waits until RpcWorker has run every job queued before. */
    private static void drainRpc() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        RpcWorker.getInstance().addJob(new Job() {
            @Override
            protected void process() {
                done.set(true);
            }
        }, false);
        waitFor(done::get);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 30 s limit; each round idles the main looper so results posted back to it arrive.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(100);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
