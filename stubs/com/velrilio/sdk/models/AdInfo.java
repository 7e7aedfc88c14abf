// Stand-in for the velrilio ad SDK's AdInfo (outside code, not rebuilt): only the members this app calls.
package com.velrilio.sdk.models;

public class AdInfo {
    private final String placementId;
    private final int networkId;
    private final String eCPM;

    public AdInfo(String placementId, int networkId, String eCPM) {
        this.placementId = placementId;
        this.networkId = networkId;
        this.eCPM = eCPM;
    }

    @Override
    public String toString() {
        return "AdInfo{placementId=" + placementId + ", networkId=" + networkId + ", eCPM=" + eCPM + "}";
    }
}
