/*
 * Checks the app's HTTP requests in two ways. Request and HxCCPromotionRequest run against the
 * StandInServer started before each test. HttpRequest and HxHttpRequest run against small
 * HttpServer instances that a test creates through serve(). Each server serve() makes is kept in a
 * list and stopped after the test, so ports and threads do not pile up from one test to the next.
 */
package com.pririria.app.speeddetector.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pririria.location.poi.CreditCardPOIRspRecord;
import com.pririria.location.poi.HxCCPromotionRequest;
import com.pririria.net.HttpRequest;
import com.pririria.net.HxHttpRequest;
import com.pririria.net.HxServiceRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Gas stations, news and credit-card promotions fetched over HTTP from the stand-in server, and the
 * HTTP clients under them against servers of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    private final List<HttpServer> servers = new ArrayList<>();

    @Before
    public void startServer() {
        standin.StandInServer.start();
    }

    @After
    public void stopServers() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    /** Serves every path on a free local port; returns the base URL. */
    private String serve(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port; the real port is read back when the URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        // A thread pool lets handlers run at the same time. requestsRunTogether needs this,
        // because each of its handlers blocks until both requests have arrived.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        servers.add(server);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static void reply(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The declared length equals the bytes written, so the client sees a complete body.
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    @Test
    public void gasStationsNearThePoint() {
        HxGasStation[] stations = Request.getGasStation("1001", 25.04, 121.56, 1000);
        assertEquals(1, stations.length);
        assertEquals("Keelung Road Station", stations[0].name);
        assertEquals("Taipei", stations[0].city);
        assertEquals("No. 10, Sec. 2, Keelung Rd.", stations[0].address);
        // A delta of 0 requires the exact value.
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

        // a request for another service made before this one runs leaves it its own service
        HxCCPromotionRequest request = new HxCCPromotionRequest(2, 1, 25.04, 121.56);
        new HxServiceRequest("OtherService", "Other") {
            protected boolean checkStart() {
                return false;
            }

            protected HttpEntity getHttpEntity() {
                return null;
            }

            protected void setHttpParameters(List<NameValuePair> nvps) {
            }

            protected void processContent(String content) {
            }
        };
        request.run();
        assertTrue(request.isSuccess());
        assertEquals("Harbour Grill", request.getResult()[0].name);
    }

    @Test
    public void getTriesAgainAfterACutAnswer() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // The first call promises 100 bytes but sends 3 and closes, so the client sees a cut body;
        // every later call answers in full.
        String url = serve(ex -> {
            if (calls.incrementAndGet() > 1) {
                reply(ex, "whole");
                return;
            }
            ex.sendResponseHeaders(200, 100);
            ex.getResponseBody().write("cut".getBytes(StandardCharsets.UTF_8));
            ex.getResponseBody().flush();
            ex.close();
        });
        assertEquals("whole", HttpRequest.httpGet(url));
        // Two calls means exactly one retry after the cut answer.
        assertEquals(2, calls.get());
    }

    @Test
    public void eachPostGoesWithItsOwnCredentials() throws Exception {
        // The handler echoes the Authorization header back; String.valueOf turns a missing header
        // into "null".
        String url = serve(ex -> reply(ex, String.valueOf(ex.getRequestHeaders().getFirst("Authorization"))));
        assertEquals("null", HttpRequest.httpPost(url, null, null));
        assertTrue(HttpRequest.hxHttpPost(url, null, null).startsWith("Basic "));
        // A plain post after the authenticated one still goes without credentials, so hxHttpPost's
        // header does not carry over.
        assertEquals("null", HttpRequest.httpPost(url, null, null));
    }

    @Test
    public void requestsRunTogetherEachWithItsParameterEncoded() throws Exception {
        // Each handler counts down and then waits for the other, so both answers come back only if
        // the two requests are in flight together. The 10-second wait bounds the case where they
        // are not.
        CountDownLatch both = new CountDownLatch(2);
        String url = serve(ex -> {
            both.countDown();
            try {
                both.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // getQuery returns the decoded query, so the answers show each value as it was before
            // encoding.
            reply(ex, ex.getRequestURI().getQuery());
        });
        class Echo extends HxHttpRequest {
            final String value;
            String answer;

            Echo(String value) {
                this.value = value;
            }

            protected Header[] getHeaders() {
                return null;
            }

            protected String getUrl() {
                return getUrlParameters(url, "echo", Collections.singletonList(new BasicNameValuePair("q", value)));
            }

            protected List<NameValuePair> getPostParameters() {
                return null;
            }

            protected void processContent(String response) {
                answer = response;
            }
        }
        // The values hold a space, '&' and '=', which must be encoded for each value to stay a
        // single parameter.
        Echo first = new Echo("a b&c=d"), second = new Echo("x=y");
        Thread one = new Thread(first), two = new Thread(second);
        one.start();
        two.start();
        // The joins are bounded; a thread still running leaves its answer null, and the assertion
        // below then fails.
        one.join(30000);
        two.join(30000);
        assertEquals("q=a b&c=d", first.answer);
        assertEquals("q=x=y", second.answer);
    }
}
