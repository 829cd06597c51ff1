/*
 * Hosts an InterstitialFragment in the movies container. The launching intent is converted into
 * the fragment's arguments, and the action bar shows an up arrow but no title.
 */
package com.lannedor.kino.ui;

import android.os.Bundle;

import com.lannedor.kino.R;
import com.lannedor.kino.util.UIUtils;

public class InterstitialActivity extends BaseSherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Only on a fresh start: after recreation the fragment manager restores the fragment it
        // already holds, so adding one again would stack a second copy.
        if (savedInstanceState == null) {
            final Bundle arguments = UIUtils.intentToFragmentArguments(getIntent());

            final InterstitialFragment fragment = new InterstitialFragment();
            fragment.setArguments(arguments);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.movies_container, fragment)
                    .commit();
        }
    }
}
