// Stand-in for the TopOn ad SDK's impression info: the placement's ad, as the stand-in network
// fills it, with that network's firm id, ad source id and revenue, and the device's country.
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getNetworkFirmId() {
        return 66;
    }

    public String getAdsourceId() {
        return "660001";
    }

    public Double getPublisherRevenue() {
        return 0.002;
    }

    public String getCurrency() {
        return "USD";
    }

    public String getCountry() {
        return java.util.Locale.getDefault().getCountry();
    }
}
