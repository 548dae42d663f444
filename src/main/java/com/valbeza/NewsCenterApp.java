/*
 * Application subclass that, at process start, publishes itself as a static context, creates the
 * SharedData preferences singleton, initializes the Mobile Ads SDK and logs one analytics event.
 */
package com.valbeza;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

public class NewsCenterApp extends Application {
    /**
     * Null until onCreate runs.
     */
    private static Context msContext;

    public static Context getContext() {
        return msContext;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        msContext = this;
        // Must run before any SharedData.getInstance call, which otherwise returns null.
        SharedData.init(this);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, new Bundle());

    }

}
