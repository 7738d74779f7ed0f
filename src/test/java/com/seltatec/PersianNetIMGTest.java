/*
 * Checks the PersianNetIMG view end to end: a successful load, a failed load that shows the error
 * image, a click, and hiding. Two responses are queued before the server starts, and the view's
 * first and second URLs receive them in that order.
 */
package com.seltatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PersianNetIMGTest {

    @Test
    public void loadsShowsErrorImageClicksAndHides() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(FastnetTest.png(30, 12))));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Recorder app = new Recorder();
        new Fastnet().initialize(app.ba, "net");
        PersianNetIMG img = new PersianNetIMG();
        img.initialize(app.ba, "img");
        RelativeLayout layout = new RelativeLayout(RuntimeEnvironment.getApplication());
        layout.addView(img.getView());
        img.setErrorImageResId(android.R.drawable.ic_delete);

        // The first queued reply, a 30x12 PNG, loads at full size, and onload reports true.
        img.setImageUrl("http://127.0.0.1:" + server.getPort() + "/a.png");
        assertEquals(true, app.await("onload")[0]);
        assertEquals(30, img.getBitmap().getWidth());
        assertEquals(12, img.getBitmap().getHeight());

        img.setImageUrl("http://127.0.0.1:" + server.getPort() + "/missing.png");
        // The 404 makes onload report false, and the view then shows the ic_delete drawable set
        // above. sameAs compares the two bitmaps pixel by pixel.
        assertEquals(false, app.await("onload", 2)[0]);
        BitmapDrawable error = (BitmapDrawable) RuntimeEnvironment.getApplication().getDrawable(android.R.drawable.ic_delete);
        assertTrue(error.getBitmap().sameAs(img.getBitmap()));

        img.getView().performClick();
        app.await("onimgclick");
        // Hiding sets GONE, not INVISIBLE.
        img.seTVisibility(false);
        assertEquals(View.GONE, img.getView().getVisibility());
        server.shutdown();
    }
}
