// Stand-in for AdRequest of play-services-ads (com.google.android.gms.ads), written for this
// project from its callers: an empty request that AdView.loadAd ignores.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
