/*
 * Finds the banner container and makes it visible, then fills it with either an AppBrain banner or
 * the app's own image banner, chosen by AdsType.getValue(). The own banner loads its image with
 * Picasso from the AdsType image path and opens the AdsType link when tapped. Errors in setup are
 * logged with Timber and never reach the caller.
 */
package com.lannedor.kino.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appbrain.AppBrainBanner;
import com.lannedor.kino.KinoApplication;
import com.lannedor.kino.R;
import com.lannedor.kino.util.Logger;
import com.lannedor.kino.util.SettingsManager;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

public class BannerController {

    public static final String TAG = BannerController.class.getName();

    public static void initAppodeal(Activity activity) {
        if (!SettingsManager.wasConsentShowing(activity)) {
            return;
        }
    }

    public static void setupBanner(FragmentActivity activity, View view) {
        try {
            View container = null;
            // The activity is searched first and the given view second; if activity is null, view
            // must be non-null, or the exception is caught below.
            if (activity != null) {
                container = activity.findViewById(R.id.banner);
            }
            if (container == null) {
                container = view.findViewById(R.id.banner);
            }
            if (container == null) {
                return;
            }
            // The container is shown before any ad is built, so it stays visible even if
            // inflateBanner throws.
            container.setVisibility(View.VISIBLE);

            inflateBanner(activity, container);
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }
    }

    private static void inflateBanner(Activity activity, View container) throws Exception {
        // inflate view banner
        View adView;
        // Every code other than ADBRAIN, including OWN, ADMOB and LEADBOLT, gets the own image
        // banner.
        if (AdsType.getValue() != AdsType.ADBRAIN) {
            adView = createOwnAdView(container);
        } else {
            adView = createAdbrainView(container);
        }
        // display view
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    private static View createAdbrainView(View container) {
        AppBrainBanner appBrainBanner = new AppBrainBanner(container.getContext());
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        // The container must be a LinearLayout; any other type throws ClassCastException, which
        // setupBanner catches and logs.
        LinearLayout ll = (LinearLayout) container;
        ll.setGravity(params.gravity);
        ll.addView(appBrainBanner, params);
        appBrainBanner.requestAd();

        return appBrainBanner;
    }

    private static View createOwnAdView(final View container){
        // Inflating with a root attaches the layout to the container and returns that root, so
        // adView is the container itself.
        final View adView = View.inflate(container.getContext(),
                R.layout.banner_own, (LinearLayout) container);

        ImageView imageView = (ImageView) adView.findViewById(R.id.banner_view);

        // read image depend by device type
        final String url = AdsType.getAdsOwnImagePath()
                            + (KinoApplication.isTablet() ? "tablet.png" : "phone.png");
        Logger.d(TAG, "@22 " + url);

        Picasso.with(container.getContext()).load(url).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is read when tapped, so a later update from AdsTypeLoadTask also
                // affects a banner already on screen; if no app handles the link, the failure is
                // only logged.
                try {
                    container.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(AdsType.getAdsOwnTargetUrl()))
                    );
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            }
        });

        return adView;
    }
}
