// Stand-in for AdView of play-services-ads (com.google.android.gms.ads), written for this project
// from its callers: an empty view for layouts that shows no ad and calls no server.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View here, while the library's AdView is a ViewGroup.
 */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Does nothing: no ad is fetched. */
    public void loadAd(AdRequest adRequest) {
    }
}
