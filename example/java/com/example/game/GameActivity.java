package com.example.game;

import android.app.Activity;
import android.os.Bundle;

import com.branelin.BranelinAnalysisSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's part: an Activity that starts the SDK and calls each job, against the stand-in
 * servers whose address ExampleRun hands in as the "server" extra.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String server = getIntent().getStringExtra("server");
        System.out.println("example: stand-in servers at " + server);

        // Analytics: start the SDK against the event log stand-in, then report a custom event.
        BranelinAnalysisSDK.onCreate(this);
        BranelinAnalysisSDK.init("example-distributor", "example-channel", "example-appkey",
                "example-secret", server, "clientlog/light_client_log");
        BranelinAnalysisSDK.setOaid("example-oaid");
        Map<String, Object> params = new HashMap<>();
        params.put("level", 1);
        BranelinAnalysisSDK.logCustomEvent("level_start", params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BranelinAnalysisSDK.onResume();
    }

    @Override
    protected void onPause() {
        BranelinAnalysisSDK.onPause();
        super.onPause();
    }
}
