package com.example.game;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * Runs the example game under Robolectric (mvn -B -Pexample test): starts the stand-in servers on
 * 127.0.0.1, drives GameActivity, then prints each event the event log received.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                    .putExtra("server", server.url());
            ActivityController<GameActivity> game =
                    Robolectric.buildActivity(GameActivity.class, intent).setup();
            idle(50);
            game.pause();
            idle(10);
            for (Object event : server.events()) {
                System.out.println("example: event log received " + event);
            }
        } finally {
            server.stop();
        }
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
