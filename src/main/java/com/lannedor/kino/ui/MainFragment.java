/*
 * Shows the main layout. Its menu is delegated to whichever fragment currently sits in
 * movies_container, so that fragment's items and actions appear through this one. On first
 * creation only, it records an analytics view and, if the application reports an update is needed,
 * shows AppVersionUpdateDialog with a message from shared preferences.
 */
package com.lannedor.kino.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.kino.KinoApplication;
import com.lannedor.kino.R;
import com.lannedor.kino.util.Constants;

public class MainFragment extends Fragment {
    public static final String TAG = "MainFragment";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu, and nothing would reach the
        // child fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, null);
    }


    private void checkAppVersion() {
        if (KinoApplication.isNeedAppUpdate()) {
            AppVersionUpdateDialog dialog = new AppVersionUpdateDialog();
            Bundle args = new Bundle();
            args.putString(Constants.KEY_MSG_APP_UPDATE, getMessage());
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), "update_dialog");
        }
    }

    private String getMessage() {
        // Uses the message stored under KEY_MSG_APP_UPDATE in the PREF_KINO preferences, or the
        // bundled msg_update string when none is stored.
        return this.getActivity().getSharedPreferences(Constants.PREF_KINO, Context.MODE_PRIVATE).getString(Constants.KEY_MSG_APP_UPDATE, getActivity().getString(R.string.msg_update));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null state means first creation, so rotation neither re-tracks the view nor opens a
        // second update dialog over the one the fragment manager restores.
        if (savedInstanceState == null) {
            KinoApplication.trackAnalytics(TAG);
            checkAppVersion();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.movies_container);
        // With no fragment in the container yet, the menu is left as it is.
        if (f != null) {
            f.onCreateOptionsMenu(menu, inflater);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.movies_container);
        if (f != null) {
            return f.onOptionsItemSelected(item);
        }
        // No delegate to ask, so the default handling decides, which leaves the item unconsumed.
        return super.onOptionsItemSelected(item);

    }


}
