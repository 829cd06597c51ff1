/*
 * Base activity for the app's screens. It maps the action bar's home button to Back and offers two
 * outward intents: the app's store page, and share text sent through a chooser.
 */
package com.lannedor.kino.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.lannedor.kino.R;
import com.lannedor.kino.util.Logger;

/**
 * Base of the app's screens: Up goes back, and the rate and share actions of the rate dialog.
 */
public class BaseSherlockFragmentActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar's Up button, so Up behaves exactly like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the app's page in the store.
     */
    public void startRate() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            Logger.e("BaseSherlockFragmentActivity", e);
        }
    }

    public void startShare() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text));
        // createChooser wraps the send intent, so the activity started has ACTION_CHOOSER with the
        // send intent as its extra.
        startActivity(Intent.createChooser(intent, getString(R.string.share_movie_via)));
    }
}
