/*
 * Static helpers for screens: an orientation test, a new image fetcher per call, a font loaded
 * from assets, dp-to-pixel conversion and copying intent extras into fragment arguments.
 */
package com.lannedor.kino.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

public class UIUtils {

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    public static ImageFetcher getImageFetcher(Context context) {
        // Each call makes a new fetcher whose requests are tagged with that object, so pausing or
        // cancelling through one fetcher leaves other fetchers' requests alone.
        return new ImageFetcher(context);
    }

    /**
     * The font is a file of that name in the assets.
     */
    public static void setTypeface(TextView textView, String fontName) {
        // The font file is read again on every call, and a missing asset makes createFromAsset
        // throw.
        textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), fontName));
    }

    public static int getPixelsForDip(Context context, float dip) {
        // The cast truncates: at density 1.5, 3 dp gives 4.5, returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The intent's extras as fragment arguments.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        // A launch intent without extras yields an empty bundle, never null.
        if (intent.getExtras() != null) {
            arguments.putAll(intent.getExtras());
        }
        return arguments;
    }
}
