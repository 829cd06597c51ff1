/*
 * Shows or hides a fragment's view with id loading; onShowTaskProgress and onDismissTaskProgress
 * call showProgress with true and false.
 */
package com.lannedor.kino.util;

import android.support.v4.app.Fragment;
import android.view.View;

import com.lannedor.kino.R;

public class FragmentHelperUtil {

    public static void onDismissTaskProgress(final Fragment fragment) {
        showProgress(fragment, false);
    }

    public static void onShowTaskProgress(final Fragment fragment) {
        showProgress(fragment, true);
    }

    public static void showProgress(final Fragment fragment, final boolean showProgress) {
        // Does nothing when the fragment is null or has no view yet or any longer.
        if(fragment == null || fragment.getView() == null) return;
        final View loadingView = fragment.getView().findViewById(R.id.loading);
        // GONE rather than INVISIBLE, so a hidden loading view takes no layout space.
        if (loadingView != null) loadingView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }

}
