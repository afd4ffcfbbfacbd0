/*
 * Decides whether an interactive ad is available for an entrance and, if so, shows it as a web
 * page, an image view or a full-screen video activity. showInteract first calls hasInteract, then
 * takes the first filtered interact item, copies its fields into an AdResponse and dispatches on
 * adType. For "videoInteract", availability depends on the static preLoadVideoUrl having been
 * preloaded. This class fills that field from the first candidate on the first check, and the
 * video activity replaces it afterwards. Callers set the image and video listeners on the
 * singleton beforehand, and the ad classes report their events through them.
 */
package com.lansania.interact;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Size;

import androidx.annotation.NonNull;

import com.base.log.config.ApplicationContextHolder;
import com.lansania.common.util.PreloadManager;
import com.lansania.network.AdResponse;
import com.jlog.EventTracker;
import com.jlog.InteractItem;
import com.jlog.JDAdMasterManager;
import com.branelin.interact.BraneLinImageInteractAdListener;
import com.branelin.interact.BraneLinInteractAdListener;
import com.branelin.interact.BraneLinVideoInteractListener;

import java.util.ArrayList;

public class JDInteractManager {
    private BraneLinInteractAdListener interactAdListener;
    private BraneLinVideoInteractListener videoInteractListener;
    private BraneLinImageInteractAdListener imageInteractAdListener;
    /**
     * Shared with LansaNiaVideoInteract, which sets it to the url to play next.
     */
    public static String preLoadVideoUrl;

    /**
     * Holder idiom: the JVM initializes this class on the first getInstance call, so the single
     * instance is created lazily, exactly once, without explicit locking.
     */
    private static class InstanceHolder {
        static JDInteractManager instance = new JDInteractManager();
    }

    public static JDInteractManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * In the "videoInteract" branch, entrance and size are not consulted, and blocked entrances
     * are not checked. Other types return false for a blocked entrance, and otherwise true when
     * findInteracts yields at least one item.
     */
    public boolean hasInteract(@NonNull String entrance, String adType, Size size) {
        if ("videoInteract".equals(adType)) {
            // Only the first check seeds the url, taking the first video url of the first filtered
            // item. An empty list returns false before any index is read.
            if (preLoadVideoUrl == null) {
                ArrayList<InteractItem> videoList = JDAdMasterManager.filterInteracts("", JDAdMasterManager.findInteracts("", adType, null));
                if (videoList.isEmpty()) {
                    return false;
                }
                preLoadVideoUrl = videoList.get(0).getVideoUrls().get(0);
            }
            // True only once PreloadManager reports this exact url as preloaded, so a video ad
            // waits for its preload.
            return PreloadManager.getInstance(ApplicationContextHolder.get()).isPreloaded(preLoadVideoUrl);
        }
        if (JDAdMasterManager.blockedEntrances.contains(entrance)) {
            return false;
        }
        return JDAdMasterManager.findInteracts(entrance, adType, size).size() > 0;
    }

    public void showInteract(@NonNull String entrance, String adType, Size size) {
        if (!hasInteract(entrance, adType, size)) {
            return;
        }
        // hasInteract may pass on unfiltered results, so the filtered list can still be empty here
        // and is checked before get(0).
        ArrayList<InteractItem> list = JDAdMasterManager.filterInteracts(entrance, JDAdMasterManager.findInteracts(entrance, adType, size));
        if (list.isEmpty()) {
            return;
        }
        InteractItem item = list.get(0);
        AdResponse.Builder builder = new AdResponse.Builder();
        builder.setNetworkType(item.getNetworkType())
                .setAdType(adType)
                .setAdUnitId(item.getAdUnitId())
                .setCustomEventClassName(item.getCustomEventClassName())
                .setWebUrl(item.getWebUrl())
                .setVideoUrls(item.getVideoUrls())
                .setImageUrls(item.getImageUrls())
                .setGameEntry(entrance);
        // Only image ads carry dimensions. Size's width and height getters need API 21, so older
        // devices build the response without them.
        if ("imageInteract".equals(adType)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setDimensions(item.getSize().getWidth(), item.getSize().getHeight());
            }
        }

        AdResponse adResponse = builder.build();

        // An adType not matched below is only logged, and nothing is shown.
        switch (adType) {
            case "interact":
                webViewActivity(adResponse);
                break;
            case "imageInteract":
                // No reference is kept: the constructor starts the image load itself and reports
                // through the listener.
                new LansaNiaImageInteract(adResponse, imageInteractAdListener);
                break;
            case "videoInteract":
                Context context = ApplicationContextHolder.get();
                Intent intent = new Intent();
                intent.setClass(context, LansaNiaVideoInteract.class);
                intent.putExtra("adResponse", adResponse);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            default:
                EventTracker.error("JDInteractManager showInteract adType is no incorrect");
        }
    }

    public BraneLinInteractAdListener getInteractAdListener() {
        return interactAdListener;
    }

    public BraneLinVideoInteractListener getVideoInteractListener() {
        return videoInteractListener;
    }

    public void setInteractAdListener(BraneLinInteractAdListener listener) {
        this.interactAdListener = listener;
    }

    public void setVideoInteractListener(BraneLinVideoInteractListener listener) {
        this.videoInteractListener = listener;
    }

    public void setImageInteractAdListener(BraneLinImageInteractAdListener listener) {
        this.imageInteractAdListener = listener;
    }


    /**
     * Also used by the image ad's click handler. The entrance travels both inside the AdResponse
     * and as its own "entrance" extra.
     */
    public static void webViewActivity(AdResponse adResponse) {
        Context context = ApplicationContextHolder.get();
        Intent intent = new Intent();
        intent.setClass(context, JDInteractWebView.class);
        intent.putExtra("adResponse", adResponse);
        intent.putExtra("entrance", adResponse.getGameEntry());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
