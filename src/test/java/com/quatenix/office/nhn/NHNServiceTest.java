package com.quatenix.office.nhn;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.nhncorp.nelo2.android.NeloLog;
import com.quatenix.office.BuildConfig;
import com.quatenix.office.StartRecentActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * LCS session logs of the home screen, the conversion log and NELO. The LCS and conversion
 * log hosts are fixed names; the platform's proxy selection routes every request of the test to a
 * local server, which records the URL asked for and the cookie sent, so no outside host is called.
 */
@RunWith(RobolectricTestRunner.class)
public class NHNServiceTest {
    private static final String LCS = "http://lcs.example/m?u=client%3A%2F%2Foffice.android";

    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<String[]>();
    private volatile String setCookie;
    private HttpServer server;
    private ProxySelector platformSelector;

    @Before
    public void setUp() throws Exception {
        // The id that a phone has and the host does not; ni is made from it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String reply = setCookie;
            requests.add(new String[] {exchange.getRequestURI().toString(), exchange.getRequestHeaders().getFirst("Cookie")});
            if (reply != null) {
                exchange.getResponseHeaders().add("Set-Cookie", reply);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        platformSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, server.getAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // A screen paused by an earlier test leaves the app in the background, so the next resume
        // would start a session: resume now and wait past its request.
        NHNClickLog.Lifecycle.onResume(app);
        NHNService.sendConvLog(app, false, true, "drain", 0);
        while (!next()[0].contains("docType=drain")) {
        }
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(platformSelector);
        server.stop(0);
    }

    @Test
    public void homeScreenCreateSendsOneLcsRequest() throws Exception {
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putLong("LCS.StartTime", 1000).putLong("LCS.EndTime", 1060).commit();
        Robolectric.buildActivity(StartRecentActivity.class).setup();

        String ni = DeviceIDUtil.getUniqueDeviceId(app);
        assertNotNull(ni);
        assertEquals(LCS + "&du=60&ni=" + ni + "&EOU", next()[0]);
        assertNextIsConvLog();
    }

    @Test
    public void lcsSendsDurationOnlyForALaterEndAndKeepsTheNnbCookie() throws Exception {
        String ni = DeviceIDUtil.getUniqueDeviceId(app);
        setCookie = "NNB=ABC; path=/; HttpOnly";
        NHNClickLog.Lifecycle.onCreate(app);
        assertEquals(LCS + "&ni=" + ni + "&EOU", next()[0]);
        assertNextIsConvLog();

        setCookie = "other=1";
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putLong("LCS.StartTime", 1000).putLong("LCS.EndTime", 1000).commit();
        NHNClickLog.Lifecycle.onCreate(app);
        String[] second = next();
        assertEquals(LCS + "&ni=" + ni + "&EOU", second[0]);
        assertEquals("NNB=ABC", second[1]);
        assertNextIsConvLog();

        NHNClickLog.Lifecycle.onCreate(app);
        assertEquals("NNB=ABC", next()[1]);
    }

    @Test
    public void convLogUrlCarriesKindResultAndErrorCode() throws Exception {
        String ni = DeviceIDUtil.getUniqueDeviceId(app);
        String base = "http://convlog.example/mobileLog/addConvLog.cmd?userId=" + ni;
        NHNService.sendConvLog(app, true, false, "docx", 12);
        assertEquals(base + "&type=import&success=false&docType=docx&failureType=12", next()[0]);
        NHNService.sendConvLog(app, false, true, "xlsx", 0);
        assertEquals(base + "&type=export&success=true&docType=xlsx", next()[0]);
    }

    @Test
    public void neloGetsProjectVersionDocumentNameAndUser() {
        assertEquals("YOUR_NELO_PROJECT_ID", NeloLog.getAppId());
        assertEquals(BuildConfig.VERSION_NAME, NeloLog.getVersion());
        NHNService.setDocumentName("report.docx");
        NHNService.setUserID("user1");
        assertEquals("report.docx", NeloLog.getCustomMessage("SN_Document"));
        assertEquals("user1", NeloLog.getUserID());
        NHNService.clearDocumentName();
        assertNull(NeloLog.getCustomMessage("SN_Document"));
    }

    /**
     * Requests go out one at a time in order, so the conversion log sent now arrives next only when
     * nothing else was sent, and after the earlier reply has been read.
     */
    private void assertNextIsConvLog() throws InterruptedException {
        NHNService.sendConvLog(app, true, true, "mark", 0);
        assertTrue(next()[0].contains("docType=mark"));
    }

    private String[] next() throws InterruptedException {
        String[] request = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        return request;
    }
}
