/*
 * Carries three plain settable strings that the rewarded-video manager and native-ad reports read
 * back, plus two helpers that turn mediation SDK values into a network name and a placement id.
 */
package com.jlog;

/**
 * Which network filled a mediated ad, and under which placement and ad unit.
 */
public class JDThirdPartyAdInfo {

    private String networkName;
    private String placementId;
    private String adUnitId;

    /**
     * The name of the network a mediation platform id stands for; ids without a known name are
     * named after their number.
     */
    public String getMMediationAdNetWork(int platformId) {
        // Only id 1 has a name: for example, 1 gives "pangle" and 7 gives "mmediation_7".
        if (platformId == 1) {
            return "pangle";
        }
        return "mmediation_" + platformId;
    }

    /**
     * The network's placement id is the rit id the mediation SDK reports; "" when none.
     */
    public String getMMediationAdPlacementId(String ritId) {
        // A null rit id gives "", so the placement id taken from here is not null.
        return ritId == null ? "" : ritId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
