/*
 * Tests WatchLogReport against a local HTTP server that queues each request as its Content-Type
 * followed by its body. nextReport uses that to check the JSON header and parse the report. One
 * test checks every field of a single stop report, where empty setInfo arguments come out as "-1".
 * The other checks which sends post at all, and the duration and if_play_finish that each one
 * carries.
 */
package tv.danmaku.cc.media.player.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import tv.danmaku.cc.media.lib.BuildConfig;

@RunWith(RobolectricTestRunner.class)
public class WatchLogReportTest {
    /**
     * The server's thread fills this queue and the test thread drains it, so it has to be a
     * blocking, thread-safe queue.
     */
    private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    private final WatchLogReport report = new WatchLogReport();
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port for each test; stopServer frees it afterwards.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            bodies.add(type + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private JSONObject nextReport() throws Exception {
        // Waits up to 10 s, because reports are posted off the test thread.
        String body = bodies.poll(10, TimeUnit.SECONDS);
        // The trailing space matches the separator that the server handler puts between the header
        // and the body.
        String type = "application/json; charset=utf-8 ";
        assertTrue(body, body.startsWith(type));
        return new JSONObject(body.substring(type.length()));
    }

    private void enable(boolean enableReport) {
        // The empty strings fill charge_urs, game_type and feed_id, which the stop report sends as
        // "-1".
        report.setInfo(enableReport, "dev", "urs@example", "", "uid-9", "", "game-1", "", url);
    }

    @Test
    public void stopPostsTheSessionReport() throws Exception {
        enable(true);
        report.setStartTime();
        report.setVideoDuration(60000);
        report.send(WatchLogReport.WATCH_STATE_STOP);

        JSONObject json = nextReport();
        assertEquals("-1", json.getString("feed_id"));
        assertEquals(60000, json.getLong("video_duration"));
        // Only a lower bound is checked, because setStartTime and send run back to back and may
        // measure 0 ms.
        assertTrue(json.getLong("duration") >= 0);
        assertEquals(0, json.getInt("if_play_finish"));
        assertEquals("urs@example", json.getString("login_urs"));
        assertEquals("-1", json.getString("charge_urs"));
        assertEquals("uid-9", json.getString("account_uid"));
        assertEquals("-1", json.getString("game_type"));
        assertEquals("game-1", json.getString("game_code"));
        assertEquals("android", json.getString("os_type"));
        assertEquals(BuildConfig.gitCommitId, json.getString("commit_id"));
        assertEquals(WatchLogReport.WATCH_STATE_STOP, json.getInt("status"));
    }

    @Test
    public void disabledRepeatedStopAndPausedReportsFollowTheirRules() throws Exception {
        // A disabled report posts nothing, so the first queued body must come from the enabled
        // session that follows.
        enable(false);
        report.setStartTime();
        report.send(WatchLogReport.WATCH_STATE_STOP);

        enable(true);
        report.setStartTime();
        report.send(WatchLogReport.WATCH_STATE_PAUSE);
        Thread.sleep(20);
        report.send(WatchLogReport.WATCH_STATE_LOOP_FINISH);
        report.resume();
        Thread.sleep(20);
        report.send(WatchLogReport.WATCH_STATE_STOP);
        // The second STOP posts nothing; the final poll, which finds no body within 500 ms,
        // confirms this.
        report.send(WatchLogReport.WATCH_STATE_STOP);

        // Posts keep their order, so a report that should not have been sent would come first.
        assertEquals(WatchLogReport.WATCH_STATE_PAUSE, nextReport().getInt("status"));
        JSONObject loop = nextReport();
        assertEquals(WatchLogReport.WATCH_STATE_LOOP_FINISH, loop.getInt("status"));
        assertEquals(0, loop.getLong("duration"));
        assertEquals(1, loop.getInt("if_play_finish"));
        JSONObject stop = nextReport();
        assertEquals(WatchLogReport.WATCH_STATE_STOP, stop.getInt("status"));
        // The 20 ms slept after resume count toward the stop's duration, so it is at least 20.
        assertTrue(stop.getLong("duration") >= 20);
        assertEquals(0, stop.getInt("if_play_finish"));
        assertNull(bodies.poll(500, TimeUnit.MILLISECONDS));
    }
}
