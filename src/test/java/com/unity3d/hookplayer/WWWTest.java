/*
 * Runs WWW downloads against a loopback HttpServer that serves 200000 seeded random bytes, and
 * that also honours a "bytes=N-" Range header or returns 404. The shared IProgress and IResult
 * callbacks append to one call list and each count down a latch of 2. Each test waits for both
 * callbacks before it checks the order of calls, the bytes passed back and the file on disk.
 */
package com.unity3d.hookplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Downloads to a file and to memory with progress and finish callbacks, from a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class WWWTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 200000 bytes gives the download progress several steps, so its first and last calls can be
     * told apart.
     */
    private final byte[] body = new byte[200000];
    private HttpServer server;
    private String base;

    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Counted down once by OnFinish and once by the result, so await returns only after both have
     * run.
     */
    private final CountDownLatch done = new CountDownLatch(2);
    private byte[] data;

    private final WWW.IProgress progress = new WWW.IProgress() {
        @Override
        public void OnFinish(boolean success) {
            calls.add("finish " + success);
            done.countDown();
        }

        @Override
        public void OnProgress(long max, long current) {
            calls.add("progress " + current + "/" + max);
        }
    };

    /**
     * Keeps the bytes handed to the result, or null, for comparison with body.
     */
    private final WWW.IResult result = (success, bytes) -> {
        calls.add("result " + success);
        data = bytes;
        done.countDown();
    };

    @Before
    public void serve() throws IOException {
        // A fixed seed gives the same content on every run.
        new Random(3).nextBytes(body);
        // Port 0 lets the system choose a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/asset.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // "bytes=50000-" gives from = 50000, and no header gives 0.
            int from = range == null ? 0 : Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
            // A start at or past the end, as when the whole file already exists locally, gets 416
            // with no body.
            if (from >= body.length) {
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            // The remaining length is sent: for from = 50000 that is 200000 - 50000 = 150000 bytes
            // with status 206.
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, body.length - from);
            } catch (IOException ignored) {
                // the size probe hangs up without reading the body
            }
        });
        server.createContext("/missing.bin", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void startReportsProgressThenFinishesWithTheBytes() throws Exception {
        File file = new File(tmp.getRoot(), "asset.bin");
        new WWW(base + "/asset.bin", file.getPath(), progress, result).Start();
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // The first call reports 0 of 200000, and the last three are full progress, finish and
        // result, in that order.
        assertEquals("progress 0/200000", calls.get(0));
        assertEquals("progress 200000/200000", calls.get(calls.size() - 3));
        assertEquals("finish true", calls.get(calls.size() - 2));
        assertEquals("result true", calls.get(calls.size() - 1));
        assertArrayEquals(body, data);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void emptyPathBuiltAtRuntimeDownloadsToMemoryOnly() throws Exception {
        // An empty path made with new String() rather than a literal; only the bytes in memory are
        // checked.
        new WWW(base + "/asset.bin", new String(), progress, result).Start();
        assertTrue(done.await(10, TimeUnit.SECONDS));

        assertEquals("finish true", calls.get(calls.size() - 2));
        assertArrayEquals(body, data);
    }

    @Test
    public void partialFileIsResumedAndTheResultHoldsEveryByte() throws Exception {
        File file = new File(tmp.getRoot(), "asset.bin");
        // Leaves the first 50000 bytes on disk; a ranged request from there gets the other 150000
        // bytes.
        Files.write(file.toPath(), Arrays.copyOf(body, 50000));
        new WWW(base + "/asset.bin", file.getPath(), progress, result).Start();
        assertTrue(done.await(10, TimeUnit.SECONDS));

        assertEquals("result true", calls.get(calls.size() - 1));
        assertArrayEquals(body, data);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void finishedFileIsReportedDoneAgain() throws Exception {
        File file = new File(tmp.getRoot(), "asset.bin");
        Files.write(file.toPath(), body);
        new WWW(base + "/asset.bin", file.getPath(), progress, result).Start();
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // With the file already complete, only the starting progress, finish and result are
        // reported, with no further progress.
        assertEquals(Arrays.asList("progress 0/200000", "finish true", "result true"), calls);
        assertArrayEquals(body, data);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void failingUrlFinishesFalse() throws Exception {
        // A null path together with a 404 from the server.
        new WWW(base + "/missing.bin", null, progress, result).Start();
        assertTrue(done.await(10, TimeUnit.SECONDS));

        assertTrue(calls.contains("finish false"));
        assertTrue(calls.contains("result false"));
        // On failure the result callback receives no bytes.
        assertNull(data);
    }
}
