/*
 * Drives Fastnet's GET, POST, upload and bitmap queries against a MockWebServer that is started
 * fresh for each test, then checks the Recorder event each query raises and the request the server
 * recorded. Responses queued with enqueue are handed out in order, one per request, and
 * takeRequest gives requests back in arrival order, so each test pairs its nth call with its nth
 * queued response. The bitmap test replaces the queue with a dispatcher, so it can be called any
 * number of times.
 */
package com.seltatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class FastnetTest {
    private final MockWebServer server = new MockWebServer();
    private Recorder app;
    private Fastnet net;

    @Before
    public void start() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // A new Recorder for each test, so await counts start from this test's first event.
        app = new Recorder();
        net = new Fastnet();
        net.initialize(app.ba, "net");
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    /**
     * Encodes an all-black RGB image of the given size with desktop ImageIO. PersianNetIMGTest
     * uses it too.
     */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void getSendsParametersAndHeadersAndReportsErrors() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        // The space in a b must be encoded in the URL and decode back to a b on the server.
        net.BuildGetQuery(url("/api"), "t1").addParametrs("q", "a b").addHeader("X-Key", "k").executRequest();
        Object[] ok = app.await("onsucsess");
        assertEquals("hello", ok[0]);
        assertEquals("t1", ok[1]);
        RecordedRequest request = server.takeRequest();
        assertEquals("a b", request.getRequestUrl().queryParameter("q"));
        assertEquals("k", request.getHeader("X-Key"));

        // The second queued response is the 404, so the error carries its body, missing, and the
        // detail responseFromServerError.
        net.BuildGetQuery(url("/api"), "t2").executRequest();
        Object[] failed = app.await("onerror");
        Error error = (Error) failed[0];
        assertEquals("missing", error.getErrorBody());
        assertEquals("responseFromServerError", error.getErrorDetails());
        assertEquals("t2", failed[1]);
    }

    @Test
    public void pageUrlIsReadLineByLine() throws Exception {
        server.enqueue(new MockResponse().setBody("<p>one</p>\r\n<p>two</p>"));
        net.BuildGetQuery(url("/page.html"), "page").addHeader("X-Key", "k").executRequest();
        // The server's CRLF line breaks come back as a single newline after every line, the last
        // one included.
        assertEquals("<p>one</p>\n<p>two</p>\n", app.await("onsucsess")[0]);
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("k", request.getHeader("X-Key"));

        // Port 1 on the loopback address is expected to refuse the connection, which ends in
        // connectionError.
        net.BuildGetQuery("http://127.0.0.1:1/page.html", "dead").executRequest();
        assertEquals("connectionError", ((Error) app.await("onerror")[0]).getErrorDetails());
    }

    @Test
    public void postSendsFormFieldsOrJson() throws Exception {
        server.enqueue(new MockResponse().setBody("form"));
        server.enqueue(new MockResponse().setBody("json"));
        net.BuildPostQuery(url("/post"), "f").addParametrs("a", "1").addParametrs("b", "2").executRequest();
        assertEquals("form", app.await("onsucsess")[0]);
        // The two fields are form-encoded in the order they were added.
        assertEquals("a=1&b=2", server.takeRequest().getBody().readUtf8());

        net.BuildPostQuery(url("/post"), "j").addJSONParametrs(new JSONObject().put("k", "v"))
                .addHeader("X-Key", "k").executRequest();
        // Waits for the second success, because the first one, from the form post, is still in the
        // list.
        assertEquals("json", app.await("onsucsess", 2)[0]);
        RecordedRequest request = server.takeRequest();
        assertEquals("{\"k\":\"v\"}", request.getBody().readUtf8());
        // startsWith, since a charset may follow the media type.
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("k", request.getHeader("X-Key"));
    }

    @Test
    public void uploadSendsPartsAndReportsProgress() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), new byte[20000]);
        server.enqueue(new MockResponse().setBody("stored"));
        net.BuildUploadQuery(url("/up"), "u").addMultipartParameter("name", "x")
                .addMultipartFile("file", file.getPath()).setisRunToAnotherThread(true).startUpload();
        assertEquals("stored", app.await("onuploadsucsess")[0]);
        // Keeps the last upload progress event. Its sent and total, at indexes 1 and 2, must be
        // equal, so progress ends at the full body size, and index 3 is the tag.
        Object[] last = app.events.stream().filter(e -> e[0].equals("onuploadprogress"))
                .reduce((a, b) -> b).get();
        assertEquals(last[2], last[1]);
        assertEquals("u", last[3]);
        String body = server.takeRequest().getBody().readUtf8();
        // The plain part is written with its length, 1 byte for x, before the blank line and the
        // value.
        assertTrue(body.contains("name=\"name\"\r\nContent-Length: 1\r\n\r\nx"));
        assertTrue(body.contains("filename=\"" + file.getName() + "\""));
        file.delete();
    }

    @Test
    public void bitmapIsScaledCachedUntilClearCacheAndErrorsOnNonImages() throws Exception {
        byte[] png = png(40, 20);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().equals("/img.png")
                        ? new MockResponse().setBody(new Buffer().write(png)) : new MockResponse().setBody("text");
            }
        });
        // The image is 40x20 against a 20x20 limit, so the scale is min(1, 20/40, 20/20) = 0.5,
        // which gives 20x10.
        net.BuildGetBitmapGetQuery(url("/img.png"), 7).setBitmapMaxWidth(20).setBitmapMaxHeight(20).startgetBitmap();
        Object[] ok = app.await("ongetbitmapoklistener");
        Bitmap bitmap = (Bitmap) ok[0];
        assertEquals(20, bitmap.getWidth());
        assertEquals(10, bitmap.getHeight());
        // The int tag 7 comes back as the String 7.
        assertEquals("7", ok[1]);

        net.BuildGetBitmapGetQuery(url("/img.png"), 7).setBitmapMaxWidth(20).setBitmapMaxHeight(20).startgetBitmap();
        app.await("ongetbitmapoklistener", 2);
        // The second identical call, with the same URL and size, is answered from the bitmap
        // cache, so only one request has reached the server.
        assertEquals(1, server.getRequestCount());
        net.ClearCache();
        // After ClearCache, the same call goes to the server again.
        net.BuildGetBitmapGetQuery(url("/img.png"), 7).setBitmapMaxWidth(20).setBitmapMaxHeight(20).startgetBitmap();
        app.await("ongetbitmapoklistener", 3);
        assertEquals(2, server.getRequestCount());

        // /text gets a plain text body that cannot be decoded as an image.
        net.BuildGetBitmapGetQuery(url("/text"), "bad").startgetBitmap();
        assertEquals("bad", app.await("ongetbitmaperrorlistener")[1]);
    }

    @Test
    public void cancelledRequestEndsInError() throws Exception {
        // Holding back the headers for 2 s keeps the call open long enough to cancel it.
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(2, TimeUnit.SECONDS));
        GetRequestRaper request = net.BuildGetQuery(url("/slow"), "c");
        request.executRequest();
        // Blocks until the server has the request, so Cancel hits a call that is already in
        // flight.
        server.takeRequest();
        request.Cancel(true);
        Object[] failed = app.await("onerror");
        assertEquals("requestCancelledError", ((Error) failed[0]).getErrorDetails());
        assertEquals("c", failed[1]);
        assertFalse(app.has("onsucsess"));
    }

    @Test
    public void requestAfterShutDownEndsInError() throws Exception {
        // After shutDown nothing reaches the server: the request ends in onerror and the request
        // count stays 0.
        net.shutDown();
        net.BuildPostQuery(url("/post"), "s").executRequest();
        assertEquals("s", app.await("onerror")[1]);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void cookiesAreKeptSentBackAndCleared() throws Exception {
        // Only a carries Max-Age, so only a is persistent. b sets its Path, and a gets the default
        // path, which for /login is / under the cookie standard.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "a=1; Max-Age=3600")
                .addHeader("Set-Cookie", "b=2; Path=/"));
        server.enqueue(new MockResponse());
        net.BuildGetQuery(url("/login"), "1").executRequest();
        app.await("onsucsess");
        List<Cookie> cookies = net.getAllCookies();
        assertEquals(2, cookies.size());
        for (Cookie cookie : cookies) {
            assertEquals(cookie.getName().equals("a") ? "1" : "2", cookie.getValue());
            assertEquals("127.0.0.1", cookie.getDomain());
            assertEquals("/", cookie.getPath());
            assertEquals(cookie.getName().equals("a"), cookie.getPersistent());
        }

        net.BuildGetQuery(url("/next"), "2").executRequest();
        app.await("onsucsess", 2);
        // Skips the /login request to reach the /next one.
        server.takeRequest();
        assertEquals("a=1; b=2", server.takeRequest().getHeader("Cookie"));
        net.clearAllCookie();
        assertTrue(net.getAllCookies().isEmpty());
    }
}
