package com.pribedor.placeapp.objects;

/**
 * An image of an ad, a file name under the ad's upload folder.
 */
public class AdsImage {

    private long adsId;
    private String name;

    public long getAdsId() {
        return adsId;
    }

    public void setAdsId(long adsId) {
        this.adsId = adsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
