/*
 * Built once through the nested Builder, which copies any lists it is given and defaults them to
 * empty. The built object takes the builder's values and fixes all of them except the web url and
 * picture url, which stay changeable through setters. The list fields are typed as ArrayList, a
 * Serializable class, rather than the List interface.
 */
package com.lansania.network;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What one ad show is about: its type, unit, entrance, network and content urls. Travels in
 * Intents, so it is Serializable.
 */
public class AdResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String networkType;
    private final String adType;
    private final String adUnitId;
    private final String customEventClassName;
    private final String gameEntry;
    /**
     * This is the builder's own list, not a copy, and the getter hands it out mutable; two builds
     * from one builder share it.
     */
    private final ArrayList<String> videoUrls;
    private final ArrayList<String> imageUrls;
    /**
     * 0 unless setDimensions was called.
     */
    private final int width;
    private final int height;
    /**
     * Starts as the builder's web url, which may be null.
     */
    private String url;
    /**
     * Has no builder setter, so it is null until setPictureUrl is called.
     */
    private String pictureUrl;

    private AdResponse(Builder builder) {
        networkType = builder.networkType;
        adType = builder.adType;
        adUnitId = builder.adUnitId;
        customEventClassName = builder.customEventClassName;
        gameEntry = builder.gameEntry;
        // Assigned directly without copying, because setVideoUrls and setImageUrls already copied
        // their input.
        videoUrls = builder.videoUrls;
        imageUrls = builder.imageUrls;
        width = builder.width;
        height = builder.height;
        url = builder.webUrl;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCustomEventClassName() {
        return customEventClassName;
    }

    public String getGameEntry() {
        return gameEntry;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this response.
     */
    public List<String> getVideo_urls() {
        return videoUrls;
    }

    public List<String> getImage_urls() {
        return imageUrls;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The web page of the ad: the builder's web url until setUrl rewrites it.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public static class Builder {
        private String networkType;
        private String adType;
        private String adUnitId;
        private String customEventClassName;
        private String gameEntry;
        private String webUrl;
        /**
         * The lists start empty, so the built lists are not null even when no urls are set.
         */
        private ArrayList<String> videoUrls = new ArrayList<>();
        private ArrayList<String> imageUrls = new ArrayList<>();
        private int width;
        private int height;

        public Builder setNetworkType(String networkType) {
            this.networkType = networkType;
            return this;
        }

        public Builder setAdType(String adType) {
            this.adType = adType;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public Builder setCustomEventClassName(String customEventClassName) {
            this.customEventClassName = customEventClassName;
            return this;
        }

        public Builder setWebUrl(String webUrl) {
            this.webUrl = webUrl;
            return this;
        }

        public Builder setVideoUrls(List<String> videoUrls) {
            // Copies the caller's list, so later changes to it do not reach the response; null
            // becomes an empty list.
            this.videoUrls = videoUrls == null ? new ArrayList<String>() : new ArrayList<>(videoUrls);
            return this;
        }

        public Builder setImageUrls(List<String> imageUrls) {
            this.imageUrls = imageUrls == null ? new ArrayList<String>() : new ArrayList<>(imageUrls);
            return this;
        }

        public Builder setGameEntry(String gameEntry) {
            this.gameEntry = gameEntry;
            return this;
        }

        /**
         * Both are set together; for example, setDimensions(320, 50) gives width 320 and height
         * 50.
         */
        public Builder setDimensions(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public AdResponse build() {
            // A builder can build again, and responses built with no list setter called in between
            // share the same lists.
            return new AdResponse(this);
        }
    }
}
