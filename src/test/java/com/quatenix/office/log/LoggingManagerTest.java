/*
 * Checks that app actions reach the statistics endpoint as exactly one record each, and in the
 * expected order. setUp starts a loopback HTTP server and points the statistics client at it. The
 * server's handler parses each request URI into the records queue. Each test triggers clicks or
 * timings, then takes records off the queue with next(). Most tests end with assertMarkerNext,
 * which proves that no extra record was sent before the marker.
 */
package com.quatenix.office.log;

import android.net.Uri;

import com.nhncorp.nstatlog.StatLogClientFactory;
import com.nhncorp.nstatlog.ace.Ace;
import com.quatenix.office.R;
import com.quatenix.office.StartRecentActivity;
import com.quatenix.office.nhn.NHNService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Clicks and screen timings become usage records that the statistics client sends to its
 * base URL, here a local server standing in for the statistics server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggingManagerTest {
    private HttpServer server;
    /**
     * The server's handler thread fills this queue and the test thread drains it, so it must be a
     * blocking queue: poll can then wait for a record that is still in flight.
     */
    private final BlockingQueue<Uri> records = new LinkedBlockingQueue<Uri>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so tests never clash over a fixed port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            records.add(Uri.parse(exchange.getRequestURI().toString()));
            // A length of -1 means the response has no body; the client only needs the 200.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The base URL uses the port the server actually bound. It ends in /ace, which the click
        // test checks as the request path.
        String baseUrl = "http://localhost:" + server.getAddress().getPort() + "/ace";
        Ace.init(new StatLogClientFactory(RuntimeEnvironment.getApplication(), "test-app").createAceClient(baseUrl));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void newFileClickBecomesOneUsageEvent() throws Exception {
        StartRecentActivity home = Robolectric.buildActivity(StartRecentActivity.class).setup().get();
        // Opening the home screen sends its open timing first; it must be taken off the queue, or
        // the click's event would not be the next record.
        next(); // the screen's open timing

        home.findViewById(R.id.new_file_button).performClick();
        Uri event = next();
        assertEquals("/ace", event.getPath());
        assertEquals("test-app", event.getQueryParameter("app"));
        assertEquals("event", event.getQueryParameter("type"));
        String[] row = {event.getQueryParameter("sc"), event.getQueryParameter("ca"), event.getQueryParameter("ac")};
        // The sc, ca and ac parameters joined with dots must spell the event's full name.
        assertEquals("home.button.new_document", String.join(".", row));
        assertMarkerNext();
    }

    @Test
    public void sendNClicksSendsTheIdOfTheType() throws Exception {
        // Types 0 and 7 must send nothing: the first record taken must be the one for type 2.
        NHNService.sendNClicks(0, 580, 604, 592);
        NHNService.sendNClicks(7, 580, 604, 592);
        NHNService.sendNClicks(2, 580, 604, 592);
        assertEquals("slide_share_menu", next().getQueryParameter("sc"));
        NHNService.sendNClicks(3, 580, 604, 592);
        assertEquals("cell_share_menu", next().getQueryParameter("sc"));
        assertMarkerNext();
    }

    @Test
    public void homeScreenOpenReportsOneTiming() throws Exception {
        Robolectric.buildActivity(StartRecentActivity.class).setup();
        Uri timing = next();
        assertEquals("timing", timing.getQueryParameter("type"));
        assertEquals("home", timing.getQueryParameter("sc"));
        assertEquals("screen", timing.getQueryParameter("ca"));
        assertEquals("open", timing.getQueryParameter("ac"));
        assertTrue(Long.parseLong(timing.getQueryParameter("tm")) >= 0);
        assertMarkerNext();
    }

    @Test
    public void timingIsSentOncePerStartWithKeysAsBuilt() throws Exception {
        // The first send comes before any start time and the third names another screen, so
        // neither may send; only the first matching send after the start goes out, and the last
        // call must send nothing.
        int key = LoggingManager.getTimeMeasurementKey();
        LoggingManager.sendTiming("home", "screen", "open", key);
        LoggingManager.setStartTime("home", "screen", "open", key);
        LoggingManager.sendTiming("other", "screen", "open", key);
        LoggingManager.sendTiming("home", "screen", "open", key);
        LoggingManager.sendTiming("home", "screen", "open", key);
        assertEquals("home", next().getQueryParameter("sc"));

        // A document timing leaves the screen out of its key: it may end on another screen.
        LoggingManager.setStartTime("home", "document", "open", key);
        // A wrong key sends nothing, while the right key sends even though the screen changed from
        // home to main.
        LoggingManager.sendTiming("main", "document", "open", key + 1);
        LoggingManager.sendTiming("main", "document", "open", key);
        Uri document = next();
        assertEquals("main", document.getQueryParameter("sc"));
        assertEquals("document", document.getQueryParameter("ca"));
        assertMarkerNext();
    }

    /** Records go out in order, so a marker sent now must be the next one: nothing else was sent. */
    private void assertMarkerNext() throws InterruptedException {
        Ace.client().site("marker");
        assertEquals("marker", next().getQueryParameter("site"));
    }

    private Uri next() throws InterruptedException {
        // poll returns null after ten seconds without a record, and the assert turns that into a
        // failure with a message.
        Uri record = records.poll(10, TimeUnit.SECONDS);
        assertNotNull("no record reached the server", record);
        return record;
    }
}
