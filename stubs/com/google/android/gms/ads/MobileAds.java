// Stand-in for MobileAds of play-services-ads (com.google.android.gms.ads), written for this
// project from its callers: it shows no ads and calls no server.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /** Does nothing: there is no ad service to set up. */
    public static void initialize(Context context, String applicationCode) {
    }
}
