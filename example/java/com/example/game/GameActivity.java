package com.example.game;

import android.app.Activity;
import android.os.Bundle;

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
    }
}
