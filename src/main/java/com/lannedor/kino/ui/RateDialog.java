/*
 * Dialog fragment that asks the user to rate or recommend the app, using a custom layout. Each of
 * the three buttons logs its own analytics event and then closes the dialog. "Rate" calls
 * startRate on the host activity, "Recommend" calls startShare, and "No" does nothing else. The
 * host must be a BaseSherlockFragmentActivity, because the handlers cast getActivity() to that
 * type when tapped.
 */
package com.lannedor.kino.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lannedor.kino.R;
import com.lannedor.kino.util.AnalyticsUtils2;

public class RateDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ctx is used only to build the dialog; the click handlers call getActivity() again at tap
        // time.
        final FragmentActivity ctx = getActivity();

        return new AlertDialog.Builder(ctx, R.style.AlertDialogStyle)
                .setView(createDialogLayout())
                .setPositiveButton(R.string.rate,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsUtils2.getInstance(getActivity())
                                        .trackEvent("rate_dialog_go");
                                ((BaseSherlockFragmentActivity) getActivity())
                                        .startRate();
                                // Dismissed after startRate has been called, so the dialog closes
                                // once the rating flow has started.
                                dialog.dismiss();
                            }
                        }
                )
                .setNeutralButton(R.string.recommend,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsUtils2.getInstance(getActivity())
                                        .trackEvent("rate_dialog_recommend");
                                ((BaseSherlockFragmentActivity) getActivity())
                                        .startShare();
                                // Closes after the share flow has started, matching the Rate
                                // button.
                                dialog.dismiss();
                            }
                        }
                )
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the cancel event is recorded; the host activity is not
                                // called.
                                AnalyticsUtils2.getInstance(getActivity())
                                        .trackEvent("rate_dialog_cancel");
                                dialog.dismiss();
                            }
                        })
                .create();
    }

    private View createDialogLayout() {
        // Inflated with a null root, so the layout's root layout_ attributes are not applied;
        // AlertDialog sizes the view itself.
        View view = View.inflate(getActivity(), R.layout.dialog_help_us, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.dialog_help_us_txt);
        // The message is set in code from msg_help_us, replacing any text the layout defines.
        tvMsg.setText(R.string.msg_help_us);
        return view;
    }
}
