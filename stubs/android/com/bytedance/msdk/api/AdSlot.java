// Stand-in for the mediation ad SDK (com.bytedance.msdk, not served): what one ad request asks for.
// The stand-in's loads read the accepted image size, the ad count and the reward.
package com.bytedance.msdk.api;

public class AdSlot {
    private final int imgAcceptedWidth;
    private final int imgAcceptedHeight;
    private final int adCount;
    private final String rewardName;
    private final int rewardAmount;

    private AdSlot(Builder builder) {
        imgAcceptedWidth = builder.imgAcceptedWidth;
        imgAcceptedHeight = builder.imgAcceptedHeight;
        adCount = builder.adCount;
        rewardName = builder.rewardName;
        rewardAmount = builder.rewardAmount;
    }

    public int getImgAcceptedWidth() {
        return imgAcceptedWidth;
    }

    public int getImgAcceptedHeight() {
        return imgAcceptedHeight;
    }

    public int getAdCount() {
        return adCount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public static class Builder {
        private TTVideoOption videoOption;
        private int adStyleType;
        private int imgAcceptedWidth;
        private int imgAcceptedHeight;
        private int adCount = 1;
        private int orientation;
        private String userID;
        private int downloadType;
        private int splashButtonType;
        private String rewardName;
        private int rewardAmount;
        private boolean supportDeepLink;

        public Builder setTTVideoOption(TTVideoOption videoOption) {
            this.videoOption = videoOption;
            return this;
        }

        public Builder setAdStyleType(int adStyleType) {
            this.adStyleType = adStyleType;
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            this.imgAcceptedWidth = width;
            this.imgAcceptedHeight = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setUserID(String userID) {
            this.userID = userID;
            return this;
        }

        public Builder setDownloadType(int downloadType) {
            this.downloadType = downloadType;
            return this;
        }

        public Builder setSplashButtonType(int splashButtonType) {
            this.splashButtonType = splashButtonType;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            this.supportDeepLink = supportDeepLink;
            return this;
        }

        /**
         * The slot keeps only the image size, the ad count and the reward. The video option,
         * style, orientation, user id, download type, splash button type and deep-link flag stay
         * in the builder and change no load in this stub, unlike the SDK's own AdSlot, which keeps
         * them for its request.
         */
        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
