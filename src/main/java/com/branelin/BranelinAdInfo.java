/*
 * Value holder for one loaded ad: the network it came from, the placement it was requested for and
 * its ad unit id, as received by the rewarded-video listener callbacks.
 */
package com.branelin;

import androidx.annotation.NonNull;

public class BranelinAdInfo implements com.base.IPublic{
    private String adUnitId;//广告单元ID
    private String networkType;//广告来源
    private String placementId;//广告点位编号

    public BranelinAdInfo(String networkType, String placementId, String adUnitId) {
        this.networkType = networkType;
        this.placementId = placementId;
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getPlacementId() {
        return placementId;
    }

    @NonNull
    @Override
    public String toString() {
        // Builds a one-line debug form such as [networkType:X---placementId:Y---adUnitId:Z]; a
        // null field prints as "null".
        return "["+"networkType:"+networkType+"---placementId:"+placementId+"---adUnitId:"+adUnitId+"]";
    }
}
