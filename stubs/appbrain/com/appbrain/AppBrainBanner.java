/*
 * Stand-in for the AppBrain ad SDK's banner view, which no registry here serves. AppBrain is an
 * ad service and is not rebuilt: this plain view only shows a label where the ad would be, with
 * the members that BannerController calls.
 */
package com.appbrain;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AppBrainBanner extends TextView {

    public AppBrainBanner(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    /**
     * No ad network is reached: the view shows a fixed label.
     */
    public void requestAd() {
        setText("AppBrain ad");
    }
}
