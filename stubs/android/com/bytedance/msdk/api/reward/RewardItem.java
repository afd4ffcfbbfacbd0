// Stand-in for the mediation ad SDK (com.bytedance.msdk, not served): the reward a watched
// rewarded video grants; the adapters only receive it, and grant their own.
package com.bytedance.msdk.api.reward;

public class RewardItem {
}
