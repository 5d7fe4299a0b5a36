package com.pririria.app.speeddetector.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pririria.location.poi.CreditCardPOIRspRecord;
import com.pririria.location.poi.HxCCPromotionRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Gas stations, news and credit-card promotions fetched over HTTP from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    @Before
    public void startServer() {
        standin.StandInServer.start();
    }

    @Test
    public void gasStationsNearThePoint() {
        HxGasStation[] stations = Request.getGasStation("1001", 25.04, 121.56, 1000);
        assertEquals(1, stations.length);
        assertEquals("Keelung Road Station", stations[0].name);
        assertEquals("Taipei", stations[0].city);
        assertEquals("No. 10, Sec. 2, Keelung Rd.", stations[0].address);
        assertEquals(25.042, stations[0].latitude, 0);
    }

    @Test
    public void news() {
        HxMsg msg = Request.getMsg("1001");
        assertArrayEquals(new String[] {"New speed cameras on Civic Boulevard from next month.",
                "Fuel prices drop by 0.3 per litre this week."}, msg.news);
    }

    @Test
    public void creditCardPromotionsOfTheBankAndCategoryNearThePoint() {
        CreditCardPOIRspRecord[] promotions = HxCCPromotionRequest.get(2, 1, 25.04, 121.56);
        assertEquals(1, promotions.length);
        assertEquals("Harbour Grill", promotions[0].name);
        assertEquals("No. 3, Zhongxiao E. Rd.", promotions[0].street);
        assertEquals("Free dessert", promotions[0].promoInfo);
        assertEquals("2024-02-01", promotions[0].fromDate);
        assertEquals("Second Example Bank", promotions[0].bankName);
        assertEquals(2, promotions[0].bankId);
        assertEquals(25.041, promotions[0].latitude, 0);
        assertEquals(1716, promotions[0].distance, 1);
    }
}
