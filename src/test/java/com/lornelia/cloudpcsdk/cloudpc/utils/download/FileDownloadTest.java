/*
 * Runs FileDownload against an OkHttp MockWebServer on loopback, whose two queued answers are
 * served in order: a 200 with a short body, then a 404 page. The first download must end complete,
 * with the body saved byte for byte at the path getSavePath gives for its URL. The second must end
 * in the error state and leave no file at its path. finalState turns the listener callback into a
 * blocking wait.
 */
package com.lornelia.cloudpcsdk.cloudpc.utils.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** A file download is saved and reported complete; a server's error answer is reported as a failure. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {

    @Test
    public void aFileIsSavedButAnErrorAnswerIsAFailure() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("apk-bytes"));
        // Queue order matters: the first request gets the body and the second gets the 404, so
        // swapping the two downloads would swap their answers.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("<html>Not found</html>"));
        // Port 0 lets the system pick a free port; server.url then builds addresses with that
        // port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            String url = server.url("/files/app.apk").toString();
            assertEquals(DownloadListener.State_Complete, finalState(url));
            assertArrayEquals("apk-bytes".getBytes(), Files.readAllBytes(Paths.get(FileDownload.getSavePath(url))));

            String missing = server.url("/files/missing.apk").toString();
            assertEquals(DownloadListener.State_Error, finalState(missing));
            // The error answer must not be saved as a file under the missing file's path.
            assertFalse(Files.exists(Paths.get(FileDownload.getSavePath(missing))));
        } finally {
            server.shutdown();
        }
    }

    /** The first state other than the progress that the download reports. */
    private static int finalState(String url) throws InterruptedException {
        // Progress callbacks are filtered out, so the first queued value is the end state. offer
        // never blocks and drops values once four are held, so further states cannot stall the
        // download thread.
        BlockingQueue<Integer> states = new ArrayBlockingQueue<>(4);
        FileDownload.create(url).download(new DownloadListener() {
            @Override
            public void downloadState(long progress, long total, int state) {
                if (state != State_Downloading) {
                    states.offer(state);
                }
            }
        });
        // A timeout after 10 s maps to State_Nothing. The assertion then fails on a state value
        // instead of on unboxing a null.
        Integer state = states.poll(10, TimeUnit.SECONDS);
        return state == null ? DownloadListener.State_Nothing : state;
    }
}
