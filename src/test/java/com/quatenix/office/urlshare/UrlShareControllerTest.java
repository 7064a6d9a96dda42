package com.quatenix.office.urlshare;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static com.quatenix.office.urlshare.ShareLinkRule.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The controller's result codes for bad input and HTTP errors, and the rules a download is saved
 * by: the file name from Content-Disposition and the length check.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlShareControllerTest {
    @Rule
    public final ShareLinkRule share = new ShareLinkRule();
    private final UrlShareController controller = new UrlShareController();
    private HttpServer http;

    /** A server that answers every request with this status, header and body, chunked if asked. */
    private String serve(int status, String disposition, boolean chunked) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = "abc".getBytes();
            if (disposition != null) {
                exchange.getResponseHeaders().set("Content-Disposition", disposition);
            }
            exchange.sendResponseHeaders(status, chunked ? 0 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    @Test
    public void blankIdsNoLoginAndHttpErrorsGiveTheirCodes() throws Exception {
        List<UrlShareResponse> got = new ArrayList<UrlShareResponse>();
        controller.createUrl("kim", " ", "42", got::add);
        assertEquals("-300", got.get(0).resultCode);

        // Not signed in: the request goes without a cookie and the server asks for a login.
        controller.getUrlInfo("kim", "7", "42", got::add);
        await(() -> got.size() == 2);
        assertEquals("401", got.get(1).resultCode);

        ShareLinkRule.signIn("SES=1");
        System.setProperty("urlshare.server", serve(503, null, false));
        controller.getUrlInfo("kim", "7", "42", got::add);
        await(() -> got.size() == 3);
        assertEquals("-100", got.get(2).resultCode);
    }

    private List<String> download(String url) throws Exception {
        File temp = share.folder.newFolder();
        File downloads = share.folder.newFolder();
        DownloadFileCallback.DownloadFileResult[] result = new DownloadFileCallback.DownloadFileResult[1];
        controller.downloadFileAsync(url, temp, downloads, finished -> result[0] = finished);
        await(() -> result[0] != null);
        List<String> names = new ArrayList<String>();
        names.add(Integer.toString(result[0].errorCode));
        names.addAll(List.of(downloads.list()));
        assertArrayEquals(new String[0], temp.list());
        return names;
    }

    @Test
    public void downloadTakesItsNameFromContentDispositionAndChecksTheLength() throws Exception {
        assertEquals(List.of("0", "a b.txt"), download(serve(200, "attachment; filename=\"..\\up/a%20b.txt\"", false)));
        stop();
        assertEquals(List.of("100000"), download(serve(200, null, false)));
        stop();
        // A name that is neither quoted nor in the extended form can't be read.
        assertEquals(List.of("100000"), download(serve(200, "attachment; filename=a.txt", false)));
        stop();
        // Chunked: no length to check the bytes against.
        assertEquals(List.of("100000"), download(serve(200, "attachment; filename*=UTF-8''c.txt", true)));
    }
}
