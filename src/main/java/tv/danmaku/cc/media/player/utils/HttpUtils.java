/*
 * Sends a string as a UTF-8 JSON POST body away from the caller's thread. The work goes through
 * one shared single-thread executor, so posts run one at a time in the order they were submitted.
 * Each post opens its own connection with 10-second connect and read timeouts. A non-200 answer is
 * logged as a warning and an I/O failure as an error; neither reaches the caller.
 */
package tv.danmaku.cc.media.player.utils;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final String TAG = "HttpUtils";

    /** One background thread, so posts leave the caller's thread and keep their order. */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public static void Post(final String url, final String content) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                    // Closing the stream ends the body; getResponseCode then completes the
                    // exchange and waits for the server's answer.
                    out.close();
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        Log.w(TAG, "Post " + url + " answered " + code);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Post " + url + " failed", e);
                } finally {
                    // conn is still null when the URL is malformed or openConnection throws, so
                    // there is nothing to disconnect.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
