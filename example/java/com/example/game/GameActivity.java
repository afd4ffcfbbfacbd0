package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.util.Size;
import android.widget.ImageView;

import com.branelin.BranelinAdInfo;
import com.branelin.BranelinAnalysisSDK;
import com.branelin.interact.BraneLinImageInteractAdListener;
import com.branelin.interact.BraneLinInteractAdListener;
import com.branelin.interact.BraneLinVideoInteractListener;
import com.lansania.interact.JDInteractManager;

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
        BranelinAnalysisSDK.onCreate(this);
        BranelinAnalysisSDK.init("example-distributor", "example-channel", "example-appkey",
                "example-secret", server, "clientlog/light_client_log");
        showInteractAds();
    }

    /**
     * Interactive ads, one of each type in sdkinfo.res: the web page opens in its own Activity,
     * the image arrives as an ImageView the game places, the video plays once it is preloaded.
     * The example's media urls point at 127.0.0.1, where no media server runs: the image fails
     * and the video never gets ready, and the listener prints that.
     */
    private void showInteractAds() {
        InteractPrinter printer = new InteractPrinter();
        JDInteractManager ads = JDInteractManager.getInstance();
        ads.setInteractAdListener(printer);
        ads.setImageInteractAdListener(printer);
        ads.setVideoInteractListener(printer);
        for (String type : new String[]{"interact", "imageInteract", "videoInteract"}) {
            System.out.println("example: " + type + " for menu ready: " + ads.hasInteract("menu", type, null));
            ads.showInteract("menu", type, null);
        }
    }

    private class InteractPrinter implements BraneLinInteractAdListener, BraneLinImageInteractAdListener,
            BraneLinVideoInteractListener {
        private void print(String what, String gameEntry, Object detail) {
            System.out.println("example: " + what + " for " + gameEntry + " " + detail);
        }

        public void interactAdDidAppear(String gameEntry, BranelinAdInfo adInfo) {
            print("interact page appeared", gameEntry, adInfo);
        }

        public void interactAdDidShow(String gameEntry, BranelinAdInfo adInfo) {
            print("interact page shown", gameEntry, adInfo);
        }

        public void interactAdStartLoading(String gameEntry, BranelinAdInfo adInfo) {
            print("interact page loading", gameEntry, adInfo);
        }

        public void interactAdDidFailToShow(String gameEntry, BranelinAdInfo adInfo) {
            print("interact page failed", gameEntry, adInfo);
        }

        public void interactAdReload(String gameEntry, BranelinAdInfo adInfo) {
            print("interact page reloading", gameEntry, adInfo);
        }

        public void interactAdDidClose(String gameEntry, BranelinAdInfo adInfo) {
            print("interact page closed", gameEntry, adInfo);
        }

        public void imageInteractDidLoad(ImageView imageView, Size size, String gameEntry, BranelinAdInfo adInfo) {
            addContentView(imageView, new android.widget.FrameLayout.LayoutParams(size.getWidth(), size.getHeight()));
            print("interact image placed", gameEntry, adInfo);
        }

        public void imageInteractDidTap(ImageView imageView, Size size, String gameEntry, BranelinAdInfo adInfo) {
            print("interact image tapped", gameEntry, adInfo);
        }

        public void imageInteractDidLoadFailedForEntry(String gameEntry, Size size, int code, String message) {
            print("interact image failed", gameEntry, code + " " + message);
        }

        public void videoInteractAdDidStartPlayingVideo(String gameEntry, BranelinAdInfo adInfo) {
            print("interact video started", gameEntry, adInfo);
        }

        public void videoInteractAdDidEndPlayingVideo(String gameEntry, BranelinAdInfo adInfo) {
            print("interact video ended", gameEntry, adInfo);
        }

        public void videoInteractDidTap(String gameEntry, BranelinAdInfo adInfo) {
            print("interact video tapped", gameEntry, adInfo);
        }

        public void videoInteractDidPlayError(String gameEntry, BranelinAdInfo adInfo) {
            print("interact video failed", gameEntry, adInfo);
        }
    }
}
