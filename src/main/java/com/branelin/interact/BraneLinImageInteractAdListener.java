package com.branelin.interact;

import android.util.Size;
import android.widget.ImageView;

import com.branelin.BranelinAdInfo;

/**
 * What the game hears of an "imageInteract" ad: the game places the ImageView it gets.
 */
public interface BraneLinImageInteractAdListener extends com.base.IPublic {
    /**
     * The image loaded; imageView shows it and opens the ad page when tapped.
     */
    void imageInteractDidLoad(ImageView imageView, Size size, String gameEntry, BranelinAdInfo adInfo);

    /**
     * The image was tapped; the ad page opens.
     */
    void imageInteractDidTap(ImageView imageView, Size size, String gameEntry, BranelinAdInfo adInfo);

    /**
     * The image could not be fetched: code is the HTTP status (-1 without a response).
     */
    void imageInteractDidLoadFailedForEntry(String gameEntry, Size size, int code, String message);
}
