/*
 * Loads one image for an image interact ad and hands the resulting ImageView to the listener. The
 * constructor copies the response's urls, size and ad info, then at once calls loadImage.
 * loadImage picks a url, queues a Volley ImageRequest, and records the chosen url in a
 * comma-joined string stored through JDAdMasterManager under the custom event class name. On
 * success the view gets a click handler that reports the tap, tracks it and opens the web page. On
 * failure the listener receives the HTTP status and body, or -1 and a fixed message when there was
 * no response.
 */
package com.lansania.interact;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;

import com.base.log.config.ApplicationContextHolder;
import com.lansania.network.AdResponse;
import com.lansania.network.Networking;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.jlog.EventTracker;
import com.jlog.JDAdMasterManager;
import com.branelin.BranelinAdInfo;
import com.branelin.interact.BraneLinImageInteractAdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class LansaNiaImageInteract {
    private AdResponse adResponse;

    private BranelinAdInfo adInfo;

    private BraneLinImageInteractAdListener listener;

    private RequestQueue requestQueue;

    private List<String> imageUrls = new ArrayList<>();

    private String customEventClassName;

    private Size size;

    private ImageView imageView;


    public LansaNiaImageInteract(AdResponse adResponse, BraneLinImageInteractAdListener listener) {
        this.adResponse = adResponse;
        this.imageUrls = adResponse.getImage_urls();
        this.listener = listener;
        customEventClassName = adResponse.getCustomEventClassName();
        // Below API 21 size stays null, and that null is what every listener callback receives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.size = new Size(adResponse.getWidth(), adResponse.getHeight());
        }
        adInfo = new BranelinAdInfo(adResponse.getNetworkType(), this.customEventClassName, adResponse.getAdUnitId());
        requestQueue = Networking.getRequestQueue(ApplicationContextHolder.get());
        loadImage();
    }

    private void loadImage() {
        final List<String> loadUrls = new ArrayList<>();
        // The stored value lists the urls already shown for this custom event class, joined by
        // commas, e.g. "u1,u2"; an empty string means none.
        String imageUrlStr = JDAdMasterManager.getString("imageInteract_" + customEventClassName, "");
        final List<String> shownUrls = new ArrayList<>();
        if (!imageUrlStr.isEmpty()) {
            shownUrls.addAll(new ArrayList<>(Arrays.asList(imageUrlStr.split(","))));
        }

        // prefer urls not shown yet; once all were shown, start over
        for (String s : imageUrls) {
            if (!shownUrls.contains(s)) {
                loadUrls.add(s);
            }
        }
        // imageUrls must hold at least one url, because loadUrls.get(0) is read unconditionally
        // below.
        if (loadUrls.isEmpty()) {
            loadUrls.addAll(imageUrls);
        }


        // Max width and height of 0 make Volley decode at full size. RGB_565 takes two bytes per
        // pixel, half of ARGB_8888, and has no alpha.
        ImageRequest imageRequest = new ImageRequest(loadUrls.get(0), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // imageView is assigned only here, so it stays null until a load succeeds.
                imageView = new ImageView(ApplicationContextHolder.get());
                imageView.setImageBitmap(response);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.imageInteractDidTap(imageView, size, adResponse.getGameEntry(), adInfo);
                        }
                        EventTracker.trackClick(adResponse.getAdType(), adResponse.getAdUnitId(), adResponse.getGameEntry(), adResponse);
                        JDInteractManager.webViewActivity(adResponse);
                    }
                });
                if (listener != null) {
                    listener.imageInteractDidLoad(imageView, size, adResponse.getGameEntry(), adInfo);
                }
                // The response records the url actually displayed, so the show event names that
                // image.
                adResponse.setPictureUrl(loadUrls.get(0));
                EventTracker.trackShow(adResponse.getAdType(), adResponse.getAdUnitId(), adResponse);
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int code = -1;
                // Without a networkResponse, code stays -1 and message keeps the fixed text.
                // Otherwise the response body bytes become the message, decoded with the platform
                // default charset.
                if (error.networkResponse != null) {
                    code = error.networkResponse.statusCode;
                }
                String message = "netWork error";
                if (error.networkResponse != null) {
                    message = new String(error.networkResponse.data);
                }
                if (listener != null) {
                    listener.imageInteractDidLoadFailedForEntry(adResponse.getGameEntry(), size, code, message);
                }
                //日志记录
                EventTracker.trackFailure(adResponse, message);
                EventTracker.trackLoadError(adResponse, message, code);
            }
        });
        requestQueue.add(imageRequest);
        // A fresh 32-character hex id per request: the 36-character UUID string with its four
        // dashes removed.
        String code = UUID.randomUUID().toString().replaceAll("-", "");

        EventTracker.trackRequest(adResponse.getAdType(), adResponse.getAdUnitId(), code, adResponse);


        // The rotation is updated as soon as the request is queued, whether or not the load later
        // succeeds. With urls [a,b] and stored "a,b", every url was shown, so a is chosen; the
        // list has 2 entries, 2 >= 2, so it is cleared and "a" is stored.
        if (shownUrls.size() >= imageUrls.size()) {
            shownUrls.clear();
        }

        shownUrls.add(loadUrls.get(0));
        // List.toString gives "[a, b]"; stripping the brackets and all whitespace yields "a,b",
        // the format that is split on ',' above.
        String shownUrlsStr = shownUrls.toString().substring(1, shownUrls.toString().length() - 1).replaceAll("\\s", "");
        JDAdMasterManager.putString("imageInteract_" + customEventClassName, shownUrlsStr);
    }
}
