/*
 * Runs file downloads through the query that Fastnet.buildDownloadQuery returns, against a local
 * MockWebServer that serves one fixed 128 KiB array on every path, and checks both the events
 * Recorder records and the bytes written to disk. Before each test, start binds FileDownloader's
 * separate-process service into the Robolectric process, registers file-system stats and sets the
 * snapshot receiver, and only then initializes Fastnet and builds the query. stop unbinds the
 * service and shuts the server down.
 */
package com.seltatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Filled in start from a seeded Random, so the server's body and assertDownloaded's expected
     * bytes are the same array in every test.
     */
    private final byte[] data = new byte[128 * 1024];
    private final MockWebServer server = new MockWebServer();
    private final Recorder app = new Recorder();
    private DownloadRequest downloads;

    @Before
    public void start() throws Exception {
        new Random(1).nextBytes(data);
        // Honours Range; /slow sends 8 KiB every 50 ms.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/missing")) {
                    return new MockResponse().setResponseCode(404);
                }
                String range = request.getHeader("Range");
                int from = 0;
                int to = data.length - 1;
                MockResponse response = new MockResponse();
                if (range != null) {
                    // Parses a header such as bytes=65536- : the limit -1 keeps the trailing empty
                    // string, so bounds is [65536, empty] and to stays 131071. A plain split would
                    // drop that string, and bounds[1] would throw.
                    String[] bounds = range.substring("bytes=".length()).split("-", -1);
                    from = Integer.parseInt(bounds[0]);
                    to = bounds[1].isEmpty() ? to : Integer.parseInt(bounds[1]);
                    response.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                }
                if (request.getPath().startsWith("/slow")) {
                    // At this rate the full 131072 bytes take 16 slices, about 800 ms, which gives
                    // the pause tests time to pause after the first progress event and before
                    // completion.
                    response.throttleBody(8192, 50, TimeUnit.MILLISECONDS);
                }
                // to is inclusive, hence the +1: the whole array runs from 0 to 131071, which is
                // 131072 bytes.
                return response.setBody(new Buffer().write(data, from, to - from + 1));
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Application application = RuntimeEnvironment.getApplication();
        // Robolectric runs no second process, so the service is created in this one and its binder
        // is registered under its ComponentName, which lets FileDownloader's bind connect here.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(null));
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        Fastnet net = new Fastnet();
        net.initialize(app.ba, "Net");
        // Installs MessageSnapshotGate as the receiver of download status snapshots before any
        // task is started.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        downloads = net.buildDownloadQuery();
    }

    @After
    public void stop() throws Exception {
        FileDownloader.getImpl().unBindService();
        server.shutdown();
    }

    /**
     * The tag is the path itself, so an event can be matched to its model through getTag. The file
     * goes to the cache directory under the same name, so /file.bin becomes file.bin in the cache
     * dir.
     */
    private DownloadModel model(String path) {
        return new DownloadModel().Initialize("http://127.0.0.1:" + server.getPort() + path)
                .withPath(new File(RuntimeEnvironment.getApplication().getCacheDir(), path).getPath())
                .withTag(path);
    }

    private void assertDownloaded(DownloadModel model) throws Exception {
        assertArrayEquals(data, Files.readAllBytes(new File(model.getObject().getPath()).toPath()));
    }

    @Test
    public void downloadRaisesItsEventsAndWritesTheFile() throws Exception {
        DownloadModel model = model("/file.bin");
        downloads.starDownloadtTask(model);
        DownloadInfo info = (DownloadInfo) app.await("completed")[0];
        assertTrue(app.has("pending") && app.has("connected") && app.has("progress"));
        assertEquals(model.getObject().getPath(), info.getPath());
        assertEquals(model.getObject().getUrl(), info.getUrl());
        assertEquals("/file.bin", info.getTag());
        assertEquals(data.length, info.getSmallFileTotalBytes());
        assertDownloaded(model);

        downloads.starDownloadtTask(model("/missing.bin"));
        assertEquals("/missing.bin", ((DownloadInfo) app.await("error")[0]).getTag());
    }

    @Test
    public void pausedDownloadResumesAndCancelDeletesTemp() throws Exception {
        DownloadModel model = model("/slow-a.bin");
        downloads.starDownloadtTask(model);
        // Waiting for a progress event makes the pause land while the throttled body is still
        // arriving.
        app.await("progress");
        downloads.pauseDownloadtTask(model.getId());
        app.await("paused");
        assertFalse(app.has("completed"));
        Thread.sleep(1500);
        // Starts the same model again. Because the server honours Range, a resumed request gets
        // only the remaining bytes, and assertDownloaded checks that the pieces join into the full
        // array.
        downloads.starDownloadtTask(model);
        app.await("completed");
        assertDownloaded(model);

        // await counts from the start of the list, so without clearing it the earlier paused and
        // progress events would satisfy the waits below at once.
        app.events.clear();
        DownloadModel other = model("/slow-b.bin");
        downloads.starDownloadtTask(other);
        app.await("progress");
        downloads.pauseAllDownloadtTask();
        app.await("paused");
        assertTrue(other.getPathFile().exists());
        downloads.cancelDownloadtTask(other);
        assertFalse(other.getPathFile().exists());
    }

    @Test
    public void queueDownloadsSequentiallyAndTogether() throws Exception {
        DownloadQueue queue = downloads.crateDownloadQueue();
        DownloadModel first = model("/q1.bin");
        DownloadModel second = model("/q2.bin");
        // The queue gets the models' tasks in list order. Downloading them sequentially makes the
        // first and second completed events belong to q1 and q2.
        queue.downloadSequentially(new ArrayList<BaseDownloadTask>(Arrays.asList(first.getObject(), second.getObject())));
        queue.start();
        assertEquals("/q1.bin", ((DownloadInfo) app.await("completed", 1)[0]).getTag());
        assertEquals("/q2.bin", ((DownloadInfo) app.await("completed", 2)[0]).getTag());
        assertDownloaded(first);
        assertDownloaded(second);

        DownloadModel third = model("/q3.bin");
        DownloadModel fourth = model("/q4.bin");
        // Events are not cleared, so these two completions are the third and fourth overall.
        // Waiting for the fourth means both parallel downloads are done, in either order.
        queue.downloadTogether(new ArrayList<BaseDownloadTask>(Arrays.asList(third.getObject(), fourth.getObject())));
        queue.start();
        app.await("completed", 4);
        assertDownloaded(third);
        assertDownloaded(fourth);
    }
}
