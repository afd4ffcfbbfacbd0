/*
 * Static event reporter. init stores the configuration and queues a time request; onEvent builds
 * the JSON on the caller's thread and queues the post; onResume and onPause add session events
 * with a measured duration. All network work runs on one single-thread executor in queue order, so
 * the time read queued by init has finished before any later event is stamped. Nothing is retried:
 * a failed request is logged and dropped.
 */
package com.base.log;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.base.log.config.JMConfiguration;
import com.base.network.HeaderManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reports events to the event log server: each event is posted as JSON
 * {"event","params","puid","appkey","time"} to the configured post url, one at a time on a
 * worker thread, with HeaderManager's headers. "time" is the server's clock where the time url
 * answered, else the device's.
 */
public class JMData {
    private static final String TAG = "JMData";
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static volatile JMConfiguration config;
    /**
     * Server time minus device time in ms; 0 until the time url answers.
     */
    private static volatile long clockOffset;
    /**
     * -1 means not resumed; guarded by JMData.class rather than volatile.
     */
    private static long resumedAt = -1;

    public static void init(Context context, final JMConfiguration configuration) {
        config = configuration;
        // Reset, so a re-init does not keep the offset from an earlier time url.
        clockOffset = 0;
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = request("GET", configuration.getTimeUrl(), null, null);
                    // The body must be epoch milliseconds as digits: 1000500 read at device time
                    // 1000000 gives offset 500. A failure keeps the offset at 0.
                    clockOffset = Long.parseLong(body.trim()) - System.currentTimeMillis();
                } catch (Exception e) {
                    Log.w(TAG, "server time not read: " + e);
                }
            }
        });
    }

    /**
     * params may be null. Events before init are dropped.
     */
    public static void onEvent(String name, Map params) {
        final JMConfiguration cfg = config;
        if (cfg == null) {
            Log.e(TAG, "onEvent before init, dropped: " + name);
            return;
        }
        // Headers are taken now, so one set after this call is not sent with this event.
        final Map<String, String> headers = HeaderManager.getInstance().getHeaders();
        final JSONObject event = new JSONObject();
        try {
            event.put("event", name);
            // The caller's map is copied at call time, so later changes to it do not reach the
            // event.
            event.put("params", params == null ? new JSONObject() : new JSONObject(new HashMap<>(params)));
            event.put("puid", cfg.getPuid());
            event.put("appkey", cfg.getAppkey());
        } catch (Exception e) {
            Log.e(TAG, "event not built: " + e);
            return;
        }
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stamped at send time on the worker, with the offset from init's time read
                    // applied.
                    event.put("time", System.currentTimeMillis() + clockOffset);
                    request("POST", cfg.getPostUrl(), event.toString(), headers);
                } catch (Exception e) {
                    Log.e(TAG, "event not posted: " + e);
                }
            }
        });
    }

    /**
     * Reports "session_resume".
     */
    public static void onResume() {
        synchronized (JMData.class) {
            resumedAt = SystemClock.elapsedRealtime();
        }
        onEvent("session_resume", null);
    }

    /**
     * Reports "session_pause" with the milliseconds since the last resume ("duration").
     */
    public static void onPause() {
        Map<String, Object> params = new HashMap<>();
        synchronized (JMData.class) {
            // A pause without a resume, or a second pause, sends no duration; a resume at 10000
            // and a pause at 13500 give 3500.
            if (resumedAt >= 0) {
                params.put("duration", SystemClock.elapsedRealtime() - resumedAt);
                resumedAt = -1;
            }
        }
        onEvent("session_pause", params);
    }

    private static String request(String method, String url, String body, Map<String, String> headers)
            throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 10 s each for connecting and reading, the longest one phase can hold the single
            // worker.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = conn.getResponseCode();
            // Any 2xx passes: 204 / 100 is 2, while 404 / 100 is 4 and throws.
            if (code / 100 != 2) {
                throw new Exception(method + " " + url + " answered " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                data.write(buf, 0, n);
            }
            in.close();
            return new String(data.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Disconnects even when the status check or the read throws.
            conn.disconnect();
        }
    }
}
