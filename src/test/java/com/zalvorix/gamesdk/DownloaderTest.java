/*
 * Runs Downloader against a local HttpServer that serves a seeded 300000-byte body, with or
 * without a Range header, and a path that always answers 404. Each test starts Download with its
 * own receiver name. It then polls the messages UnityPlayer recorded until the last one for that
 * receiver is no longer progress, and checks the first and last messages and the file on disk.
 * Resume is proven by the Range headers the server logged. GetURLFileSize is checked against the
 * body length and against a port nothing listens on.
 */
package com.zalvorix.gamesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** Resumable downloads from a loopback server, with progress/complete/failed messages to Unity. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final byte[] body = new byte[300000];
    /**
     * Range headers in arrival order. Requests without one are not logged, so an empty list means
     * no ranged request was made.
     */
    private final List<String> ranges = new ArrayList<>();
    private HttpServer server;
    private String base;
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    @Before
    public void serve() throws IOException {
        // Seeding with 9 gives the same 300000 bytes every run, and every size in the expected
        // messages is this length.
        new Random(9).nextBytes(body);
        // Port 0 lets the system pick a free port, and base is built from the bound port once the
        // server starts.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            if (range != null) {
                ranges.add(range);
                // Only the start offset is parsed from "bytes=N-..." and whatever follows the dash
                // is ignored, so bytes=100000-300000 serves 100000 through 299999.
                from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
                // A start at or past the end, such as 300000 for a finished file, gets 416 with no
                // body.
                if (from >= body.length) {
                    exchange.sendResponseHeaders(416, -1);
                    exchange.close();
                    return;
                }
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            // 200 answers a whole-file request and 206 a range. The length is what remains, e.g.
            // 300000 - 100000 = 200000.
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
    public void downloadSendsProgressThenCompleteAndWritesTheFile() throws Exception {
        File file = new File(tmp.getRoot(), "game.bin");
        // The size probe must equal the body length, 300000.
        assertEquals(body.length, Downloader.GetURLFileSize(base + "/game.bin"));

        Downloader.Download(activity, base + "/game.bin", file.getPath(), "Fresh", "OnDownload");
        List<String> got = waitForEnd("Fresh.OnDownload ");
        // Progress and complete carry two numbers: here 0, since nothing is on disk yet, and
        // 300000, the total.
        assertEquals("Fresh.OnDownload progress:0+300000", got.get(0));
        assertEquals("Fresh.OnDownload complete:300000+300000", got.get(got.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void partialFileIsResumedWithRange() throws Exception {
        File file = new File(tmp.getRoot(), "game.bin");
        Files.write(file.toPath(), Arrays.copyOf(body, 100000));

        Downloader.Download(activity, base + "/game.bin", file.getPath(), "Resume", "OnDownload");
        List<String> got = waitForEnd("Resume.OnDownload ");
        // The first progress starts at the 100000 bytes already on disk rather than 0.
        assertEquals("Resume.OnDownload progress:100000+300000", got.get(0));
        assertEquals("Resume.OnDownload complete:300000+300000", got.get(got.size() - 1));
        // Exactly one ranged request was made, starting at the existing length; its end is the
        // total, 300000.
        assertEquals(Arrays.asList("bytes=100000-300000"), ranges);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void finishedFileIsReportedCompleteAgain() throws Exception {
        File file = new File(tmp.getRoot(), "game.bin");
        Files.write(file.toPath(), body);

        Downloader.Download(activity, base + "/game.bin", file.getPath(), "Done", "OnDownload");
        List<String> got = waitForEnd("Done.OnDownload ");
        // Only the last message is checked. A file already whole still ends in complete, and its
        // bytes stay as they were.
        assertEquals("Done.OnDownload complete:300000+300000", got.get(got.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void missingFileFailsAndUnreachableSizeIsMinusOne() throws Exception {
        Downloader.Download(activity, base + "/missing.bin", new File(tmp.getRoot(), "m.bin").getPath(), "Missing", "OnDownload");
        List<String> got = waitForEnd("Missing.OnDownload ");
        // The message itself is the assert's text, so a mismatch shows what arrived.
        assertTrue(got.get(got.size() - 1), got.get(got.size() - 1).startsWith("Missing.OnDownload failed:"));

        int closedPort;
        // Binding and then closing a socket leaves a port known to be free, so a connection to it
        // is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(-1, Downloader.GetURLFileSize("http://127.0.0.1:" + closedPort + "/game.bin"));
    }

    /** The messages to one receiver, once the last is complete or failed. */
    private static List<String> waitForEnd(String prefix) throws InterruptedException {
        // Up to 200 polls 50 ms apart, about 10 seconds, before failing.
        for (int i = 0; i < 200; i++) {
            List<String> mine = new ArrayList<>();
            for (String m : UnityPlayer.getSentMessages()) {
                if (m.startsWith(prefix)) {
                    mine.add(m);
                }
            }
            // Messages are filtered by prefix, which is why each test uses its own receiver name.
            // The list is returned once the newest message is complete or failed.
            if (!mine.isEmpty() && !mine.get(mine.size() - 1).startsWith(prefix + "progress:")) {
                return mine;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no end message for " + prefix);
    }
}
