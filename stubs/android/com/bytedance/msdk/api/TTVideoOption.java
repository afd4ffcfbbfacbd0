// Stand-in for the mediation ad SDK (com.bytedance.msdk, not served): how video ads play.
package com.bytedance.msdk.api;

/**
 * Nothing here reads these settings; the real SDK applies them to its video ads.
 */
public class TTVideoOption {
    private final boolean muted;
    private final float admobAppVolume;

    private TTVideoOption(Builder builder) {
        muted = builder.muted;
        admobAppVolume = builder.admobAppVolume;
    }

    public static class Builder {
        private boolean muted;
        private float admobAppVolume = 1f;

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder setAdmobAppVolume(float volume) {
            this.admobAppVolume = volume;
            return this;
        }

        public TTVideoOption build() {
            return new TTVideoOption(this);
        }
    }
}
