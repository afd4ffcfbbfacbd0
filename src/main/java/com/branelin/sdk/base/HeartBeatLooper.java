/*
 * Reports online time to the real-name service on a repeating main-thread timer between open() and
 * close(), and keeps what the server answers. Each beat sends the milliseconds since the last
 * report plus any time whose report failed, so no span is counted twice or lost. The answer
 * updates the day's online total and the anti-addiction status that getHeartBeat returns. Session
 * lengths are measured with elapsedRealtime, and close() sends the last partial span before adding
 * the session to the running total.
 */
package com.branelin.sdk.base;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.base.util.LogUtil;
import com.branelin.sdk.b.a.ResponseBody;
import com.branelin.sdk.b.b.HeartBeatApi;
import com.branelin.sdk.g.RealNameClient;
import com.branelin.sdk.g.RealNameResponse;
import com.branelin.sdk.g.RequestParams;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;

import org.json.JSONObject;

/**
 * 防沉迷心跳：打开后每隔固定秒数向实名服务上报在线时长，并保存服务端统计的当天在线时长和防沉迷状态
 */
public class HeartBeatLooper {

    /**
     * Server state code for anti-addiction control; it is accepted as a valid answer like 0 and
     * sets ADDICTION_PREVENT.
     */
    private static final int CODE_ADDICTION_CONTROL = 5025;

    private final long intervalMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after each report, so beats come every intervalMs after the previous one ran,
     * until close removes it.
     */
    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            report();
            handler.postDelayed(this, intervalMs);
        }
    };

    private boolean open;
    private long sessionStart;
    private long lastSessionMs;
    private long closedTotalMs;
    /**
     * reportedUntil marks the end of the span already sent; unsentMs holds time whose report
     * failed and is added to the next one.
     */
    private long reportedUntil;
    private long unsentMs;
    private long dayMs;
    private BranelinSDKRealnameHeartBeat.Status status = BranelinSDKRealnameHeartBeat.Status.NORMAL;

    public HeartBeatLooper(int seconds) {
        intervalMs = seconds * 1000L;
    }

    /**
     * 打开心跳
     */
    public void open() {
        if (open) {
            return;
        }
        open = true;
        sessionStart = SystemClock.elapsedRealtime();
        // Starting the reported span at the session start keeps the closed gap between sessions
        // out of the next report.
        reportedUntil = sessionStart;
        handler.postDelayed(beat, intervalMs);
    }

    /**
     * 关闭心跳，上报未上报的时长
     */
    public void close() {
        if (!open) {
            return;
        }
        handler.removeCallbacks(beat);
        // report() and sessionMs() run before open is cleared, since sessionMs() returns the live
        // length only while open is true.
        report();
        lastSessionMs = sessionMs();
        closedTotalMs += lastSessionMs;
        open = false;
    }

    /**
     * @return 本次在线时长、服务端统计的当天在线时长和防沉迷状态
     */
    public BranelinSDKRealnameHeartBeat getHeartBeat() {
        return new BranelinSDKRealnameHeartBeat(sessionMs(), dayMs, status);
    }

    /**
     * @return 所有打开时段的在线总时长
     */
    public long getTotalOnlineTime() {
        return closedTotalMs + (open ? sessionMs() : 0);
    }

    private long sessionMs() {
        return open ? SystemClock.elapsedRealtime() - sessionStart : lastSessionMs;
    }

    private void report() {
        long now = SystemClock.elapsedRealtime();
        // With a 60 s interval, the first beat at 60 s sends 60000; if that fails, the beat at 120
        // s sends 60000 plus 60000 = 120000.
        final long time = unsentMs + now - reportedUntil;
        reportedUntil = now;
        unsentMs = 0;
        if (time <= 0) {
            return;
        }
        RealNameClient.request(HeartBeatApi.class, new RequestParams(null).put("time", time), new RealNameClient.Callback<ResponseBody>() {
            @Override
            public void onResponse(RealNameResponse<ResponseBody> response) {
                if (!response.isSuccess()) {
                    // 上报失败的时长随下一次心跳补报
                    unsentMs += time;
                    LogUtil.e("heartbeat failed: " + response.getError());
                    return;
                }
                JSONObject json = response.getBody().getJson();
                JSONObject state = json.optJSONObject("state");
                int code = state == null ? -1 : state.optInt("code", -1);
                if (code != 0 && code != CODE_ADDICTION_CONTROL) {
                    LogUtil.e("heartbeat answer: " + json);
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // Keeps the previous day total when the answer lacks onlineMs.
                    dayMs = data.optLong("onlineMs", dayMs);
                }
                status = code == CODE_ADDICTION_CONTROL ?
                        BranelinSDKRealnameHeartBeat.Status.ADDICTION_PREVENT : BranelinSDKRealnameHeartBeat.Status.NORMAL;
            }
        });
    }
}
