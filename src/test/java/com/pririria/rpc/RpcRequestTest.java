/*
 * Sends each binary RPC request type through RpcWorker to StandInServer and checks the decoded
 * responses. run() attaches a JobListener whose jobDone releases a latch, queues the request,
 * waits up to 30 s, and returns getResponse() cast to the caller's type. The location tests save
 * two cell fixes and read back their midpoint. The device tests chain user registration, linking,
 * device registration and loading, and the POI tests check records of both search kinds. The last
 * test feeds readBody a negative count directly, without the network.
 */
package com.pririria.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pririria.device.DeviceConstants;
import com.pririria.device.DeviceRequest;
import com.pririria.device.DeviceResponse;
import com.pririria.location.IntLocation;
import com.pririria.location.LocationConstants;
import com.pririria.location.LocationRequest;
import com.pririria.location.LocationResponse;
import com.pririria.location.poi.CreditCardPOIRspRecord;
import com.pririria.location.poi.POIConstants;
import com.pririria.location.poi.POIRequest;
import com.pririria.location.poi.POIResponse;
import com.pririria.location.poi.ShoppingMallRspRecord;
import com.pririria.util.worker.Job;
import com.pririria.util.worker.JobListener;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The binary RPC requests (location, device, POI) run on RpcWorker against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RpcRequestTest {

    @Before
    public void startServer() {
        standin.StandInServer.start();
    }

    /** Runs the request on the RPC worker and waits for it to finish. */
    private static <T extends RpcResponseMessage> T run(RpcRequestMessage request) throws InterruptedException {
        // One count, released by jobDone, so the wait ends when the job finishes, including a
        // failed job as in refusedLinkFailsTheJob.
        final CountDownLatch done = new CountDownLatch(1);
        request.setListener(new JobListener() {
            public boolean jobStart(Job job) {
                return true;
            }

            public void jobDone(Job job) {
                done.countDown();
            }
        });
        RpcWorker.getInstance().addJob(request, false);
        assertTrue("job did not finish", done.await(30, TimeUnit.SECONDS));
        // The cast is unchecked; a wrong type parameter fails with ClassCastException at the
        // caller's assignment.
        @SuppressWarnings("unchecked")
        T response = (T) request.getResponse();
        return response;
    }

    @Test
    public void locationSavesCellsThenPositionsByThem() throws Exception {
        // Two fixes stored under one cell key; the lookup expects their midpoint, (25040000 +
        // 25042000) / 2 = 25041000 and (121560000 + 121562000) / 2 = 121561000.
        LocationRequest save = LocationRequest.initCellSaveRequest(new String[] {"rpc-cell", "rpc-cell"},
                new IntLocation[] {
                        new IntLocation(25040000, 121560000, 0, 0, LocationConstants.MTE_SATELLITE),
                        new IntLocation(25042000, 121562000, 0, 0, LocationConstants.MTE_SATELLITE)});
        LocationResponse saved = run(save);
        assertTrue(save.isSuccess());
        assertEquals(0, saved.getStatus());

        LocationRequest position = LocationRequest.initCellLocationRequest("rpc-cell");
        LocationResponse located = run(position);
        assertTrue(position.isSuccess());
        assertEquals(0, located.getStatus());
        assertEquals(25041000, located.getCoord().getLatitudeE6());
        assertEquals(121561000, located.getCoord().getLongitudeE6());
        assertEquals(25041000, located.getCellCoord().getLatitudeE6());
        // no RSSI bounds: both fixes are LAC fixes
        assertNull(located.getRssiBounds());
        assertEquals(LocationConstants.MTE_LAC, located.getCoord().getType());
    }

    @Test
    public void unknownCellGivesFailureStatusAndNoPosition() throws Exception {
        LocationRequest position = LocationRequest.initCellLocationRequest("rpc-unknown-cell");
        LocationResponse located = run(position);
        // The job itself succeeds; the failure shows only as a non-zero status with no
        // coordinates.
        assertTrue(position.isSuccess());
        assertNotEquals(0, located.getStatus());
        assertNull(located.getCoord());
        assertNull(located.getCellCoord());
    }

    @Test
    public void deviceRegistersUserLinksItRegistersDeviceAndLoads() throws Exception {
        // A nanoTime suffix gives a user name no earlier registration has used.
        String amy = "rpc-amy-" + System.nanoTime();
        DeviceRequest newUser = device(DeviceConstants.REGISTER_USER, amy, "secret");
        newUser.setFirstName("Amy");
        newUser.setLastName("Lin");
        newUser.setPhone("0912345678");
        DeviceResponse created = run(newUser);
        assertTrue(newUser.isSuccess());
        assertEquals(amy, created.getUserName());
        assertEquals("Lin", created.getLastName());

        DeviceResponse linked = run(device(DeviceConstants.LINK_USER, amy, "secret"));
        assertEquals("Amy", linked.getFirstName());
        assertEquals("0912345678", linked.getPhone());

        DeviceResponse phone = run(device(DeviceConstants.REGISTER, amy, "secret"));
        // One device registered with the user and one with empty credentials must get different
        // device and weak tokens.
        DeviceResponse other = run(device(DeviceConstants.REGISTER, "", ""));
        assertEquals(amy, phone.getUserName());
        assertEquals("", other.getUserName());
        assertFalse(phone.getDeviceToken().isEmpty());
        assertNotEquals(phone.getDeviceToken(), other.getDeviceToken());
        assertNotEquals(phone.getWeakToken(), other.getWeakToken());

        // Load sends no credentials; the audio type sent is expected back in the response.
        DeviceRequest load = device(DeviceConstants.LOAD, null, null);
        load.setAudioType(DeviceConstants.AUDIO_WAV);
        DeviceResponse loaded = run(load);
        assertEquals(DeviceConstants.AUDIO_WAV, loaded.getAudioType());
    }

    @Test
    public void refusedLinkFailsTheJob() throws Exception {
        // rpc-bob is registered with one password, so linking with another must fail the job and
        // leave the user name unset.
        run(device(DeviceConstants.REGISTER_USER, "rpc-bob", "right"));
        DeviceRequest link = device(DeviceConstants.LINK_USER, "rpc-bob", "wrong");
        DeviceResponse response = run(link);
        assertFalse(link.isSuccess());
        assertNull(response.getUserName());
    }

    private static DeviceRequest device(int action, String user, String password) {
        DeviceRequest request = new DeviceRequest();
        request.setAction(action);
        request.setUserName(user);
        request.setPassword(password);
        return request;
    }

    @Test
    public void poiFindsCreditCardPromotionsOfTheBankNearby() throws Exception {
        POIRequest request = new POIRequest();
        request.setBankID(1);
        // Coordinates in millionths of a degree: 25.04 and 121.56.
        request.setLatitude(25040000);
        request.setLongitude(121560000);
        POIResponse response = run(request);
        assertTrue(request.isSuccess());
        // Bank 1 has two promotions near this point; the first lies at latitude 25.035, within a
        // metre of 750 m away.
        assertEquals(2, response._poiRecords.length);
        CreditCardPOIRspRecord first = (CreditCardPOIRspRecord) response._poiRecords[0];
        assertEquals("Din Tai Noodle House", first.name);
        assertEquals("Xinyi Branch", first.subName);
        assertEquals("10% off dinner", first.promoInfo);
        assertEquals("First Example Bank", first.bankName);
        assertEquals(1, first.bankId);
        assertEquals(25035000, first.latitude, 0);
        assertEquals(750, first.distance, 1);
    }

    @Test
    public void poiFindsShoppingMallsNearby() throws Exception {
        POIRequest request = new POIRequest();
        // Unlike the credit-card search, this one sets the action and a 2000 m radius.
        request.setAction(POIConstants.SEARCH_NEARBY_SHOPPING);
        request.setLatitude(25040000);
        request.setLongitude(121560000);
        request.setDist(2000);
        POIResponse response = run(request);
        assertTrue(request.isSuccess());
        assertEquals(1, response._poiRecords.length);
        ShoppingMallRspRecord mall = (ShoppingMallRspRecord) response._poiRecords[0];
        assertEquals("Xinyi Plaza", mall.name);
        // Nested arrays are decoded as well: events, stores with their brand styles, and reviews.
        assertEquals("Summer Sale", mall.poiEvents[0].name);
        assertEquals("2F", mall.stores[0].locInMall);
        assertEquals("denim", mall.stores[0].brandStyles[1].name);
        assertEquals(4, mall.poiReviews[0].rating);
    }

    @Test
    public void negativeCountIsRejected() throws Exception {
        POIResponse response = new POIResponse();
        // The action picks which record type readBody decodes; the body here holds only a count.
        response._action = POIConstants.CREDIT_CARD_PROMOTION;
        try {
            // Read as DataInputStream's big-endian int, four 0xFF bytes are -1, which readBody
            // must reject with IOException.
            response.readBody(new DataInputStream(new ByteArrayInputStream(new byte[] {-1, -1, -1, -1})));
            fail("a negative count was read");
        } catch (IOException expected) {
            // A rejected read leaves no records array behind.
            assertNull(response._poiRecords);
        }
    }
}
