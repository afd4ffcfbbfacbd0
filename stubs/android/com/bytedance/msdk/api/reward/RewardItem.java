// Stand-in for the mediation ad SDK (com.bytedance.msdk, not served): the reward a watched
// rewarded video grants, the one its ad request named.
package com.bytedance.msdk.api.reward;

public class RewardItem {
    private final String rewardName;
    private final int rewardAmount;

    RewardItem(String rewardName, int rewardAmount) {
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
