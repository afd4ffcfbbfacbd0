/*
 * Runs the analytics SDK under Robolectric against a local event server and checks what it posts:
 * the order and names of events, the common fields and headers on each one, and how init validates
 * its log path and handles a null subchannel or null event parameters.
 */
package com.branelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.base.id.Puid;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BranelinAnalysisSDKTest {
    private StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, so each test gets its own server, whose url()
        // is handed to init.
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<JSONObject> awaitEvents(int count) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 s, and returns whatever has arrived even if it
        // is short, leaving the count check to the caller.
        for (int i = 0; i < 250 && server.events().size() < count; i++) {
            Thread.sleep(20);
        }
        return server.events();
    }

    @Test
    public void eventsAndHeadersReachTheEventLog() throws Exception {
        BranelinAnalysisSDK.onCreate(context);
        BranelinAnalysisSDK.setOaid("oaid-42");
        BranelinAnalysisSDK.init("dist", "sub", "key", "secret", server.url(), "clientlog/flow");
        // Drains what init posted to the main looper, so sdk_init goes out ahead of the events
        // logged next.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Object> params = new HashMap<>();
        params.put("level", 3);
        BranelinAnalysisSDK.logCustomEvent("level_up", params);
        BranelinAnalysisSDK.setImeiData("imei-1");
        BranelinAnalysisSDK.logStartPlayAd("src", "video", "pl", "unit", "menu", 1.5);
        BranelinAnalysisSDK.onResume();
        // Five seconds of fake main-looper time between resume and pause become the 5000 ms
        // duration checked on session_pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        BranelinAnalysisSDK.onPause();

        List<JSONObject> events = awaitEvents(6);
        String[] names = {"sdk_init", "level_up", "set_imei_success", "ToponStartPlayAd",
                "session_resume", "session_pause"};
        assertEquals(names.length, events.size());
        String puid = Puid.getPuid(context);
        for (int i = 0; i < names.length; i++) {
            JSONObject event = events.get(i);
            Map<String, String> headers = server.headers().get(i);
            assertEquals(names[i], event.getString("event"));
            assertEquals(puid, event.getString("puid"));
            assertEquals("key", event.getString("appkey"));
            assertEquals("1.9.4", headers.get("sdk_version"));
            assertEquals(puid, headers.get("device-id"));
            // The oaid header is checked from the second event on; sdk_init is the one event not
            // required to carry it.
            if (i > 0) {
                assertEquals("oaid-42", headers.get("idfa"));
            }
            // Only the first four events, through ToponStartPlayAd, must carry subChannel; the two
            // session events are not checked for it.
            if (i < 4) {
                assertEquals("sub", event.getJSONObject("params").getString("subChannel"));
            }
        }
        assertEquals("dist", events.get(0).getJSONObject("params").getString("distributor"));
        assertEquals(3, events.get(1).getJSONObject("params").getInt("level"));
        assertEquals(1.5, events.get(3).getJSONObject("params").getDouble("placementPrice"), 0);
        assertEquals(5000, events.get(5).getJSONObject("params").getLong("duration"));
    }

    @Test
    public void initChecksPathAndCustomEventTakesNullParams() throws Exception {
        // Both paths lack a part after "clientlog/", and each must be refused with
        // IllegalArgumentException; the count of four below shows neither sent an event.
        for (String path : new String[] {"clientlog", "clientlog/"}) {
            assertThrows(IllegalArgumentException.class, () -> BranelinAnalysisSDK.initSDK(
                    context, "dist", null, "key", "secret", server.url(), path));
        }
        BranelinAnalysisSDK.initSDK(context, "dist", null, "key", "secret", server.url(), "clientlog/flow");
        BranelinAnalysisSDK.logCustomEvent("no_params", null);
        BranelinAnalysisSDK.initSDK(context, "dist", "sub", "key", "secret", server.url(), "clientlog/flow");
        BranelinAnalysisSDK.logCustomEvent("no_params", null);

        // Four events arrive in order: sdk_init and no_params under a null subchannel, then
        // sdk_init and no_params under "sub". A null subchannel adds no key, so the first
        // no_params has empty params.
        List<JSONObject> events = awaitEvents(4);
        assertEquals(4, events.size());
        assertEquals("no_params", events.get(1).getString("event"));
        assertEquals(0, events.get(1).getJSONObject("params").length());
        assertFalse(events.get(0).getJSONObject("params").has("subChannel"));
        assertEquals("sub", events.get(3).getJSONObject("params").getString("subChannel"));
    }
}
