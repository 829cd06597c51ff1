/*
 * Asks the user whether to load the data that search needs. Load records an analytics event and
 * opens SearchActivateProgressDialog2, which starts the sync; Later only closes the dialog.
 */
package com.lannedor.kino.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lannedor.kino.R;
import com.lannedor.kino.util.AnalyticsUtils2;

public class SearchActivationDialog extends BaseDialogFragment {

    private void startProgressDialog(){
        AnalyticsUtils2.getInstance(getActivity()).trackEvent("search_activate_start");
        SearchActivateProgressDialog2 dialog = new SearchActivateProgressDialog2();
        // The progress dialog is added under the tag "dialog" through this fragment's manager,
        // which must still be attached.
        dialog.show(getFragmentManager(), "dialog");
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AnalyticsUtils2.getInstance(getActivity()).trackEvent("search_activate_show");
        return new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle)
                .setTitle(R.string.title_search_activate)
                .setMessage(R.string.msg_search_activate)
                .setPositiveButton(R.string.load, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The progress dialog is shown before this one is dismissed, while
                        // getActivity and getFragmentManager are still available.
                        startProgressDialog();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
