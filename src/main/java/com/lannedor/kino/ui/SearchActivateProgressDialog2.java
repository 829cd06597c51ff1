/*
 * Shows a progress dialog that the user cannot cancel while MovieSyncService loads movie data. The
 * dialog starts the service on its first resume and moves its progress bar as ProgressEvent
 * messages arrive from EventBus on the main thread. A value of -1 or 100 closes it, with an alert
 * or info crouton; the Stop button stops the service instead. The fragment is retained across
 * configuration changes, and progressValue carries the last value into the rebuilt layout. The
 * dialog is registered with EventBus only between onResume and onPause, so events posted while it
 * is paused do not reach it.
 */
package com.lannedor.kino.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.lannedor.kino.R;
import com.lannedor.kino.event.ProgressEvent;
import com.lannedor.kino.service.MovieSyncService;
import com.lannedor.kino.util.AnalyticsUtils2;
import com.lannedor.kino.util.Logger;
import com.lannedor.kino.util.Utils;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class SearchActivateProgressDialog2 extends BaseDialogFragment {

    private static final String TAG = "SyncIntentService";

    private Intent intentService;
    private ProgressBar progressBar;

    /**
     * -1 means no progress has been recorded yet, and it is also the value events use to report
     * failure.
     */
    private int progressValue = -1;

    /**
     * Ensures startMoviesLoad runs only on the first onResume; because the instance is retained,
     * the flag survives rotation and the service is not restarted.
     */
    boolean alreadyCreated = false;

    private View createDialogLayout(){
        final View view = View.inflate(getActivity(), R.layout.dialog_search_activate, null);
        progressBar = (ProgressBar)view.findViewById(R.id.search_progress);
        // The bar shows 50 until a recorded value or a ProgressEvent replaces it.
        progressBar.setProgress(50);

        // The remembered value is applied only while the sync service still runs; otherwise the
        // rebuilt bar stays at 50.
        if(Utils.isServiceRunning(getContext(), MovieSyncService.class)){
            if(progressValue != -1) {
                progressBar.setProgress(progressValue);
            }
        }

        return view;
    }

    private void finishDialog(final int progress){
        AnalyticsUtils2.getInstance(getActivity()).trackEvent("search_activate_finish");
        // -1 from the service means loading failed, so a network problem alert is shown before
        // dismissing.
        if(progress == -1){
            Crouton.makeText(getActivity(), R.string.msg_network_problem, Style.ALERT).show();
        }

        if(progress == 100){
            Crouton.makeText(getActivity(), R.string.msg_search_activated, Style.INFO).show();
        }
        dismiss();
    }

    private void startMoviesLoad(){
        // Skips startService when the service is already running, so no extra start intent is
        // delivered to it.
        if(!Utils.isServiceRunning(getContext(), MovieSyncService.class)) {
            getContext().startService(intentService);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once here and reused by startMoviesLoad and the Stop button, so start and stop
        // target the same service.
        intentService = new Intent(getContext(), MovieSyncService.class);

        // Retaining the instance keeps intentService, progressValue and alreadyCreated across
        // rotation.
        setRetainInstance(true);
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle)
                .setView(createDialogLayout())
                .setCancelable(false)
                .setNegativeButton(R.string.stop, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        AnalyticsUtils2.getInstance(getActivity()).trackEvent("search_activate_cancel");
                        // The service is stopped and the dialog closed at once, without waiting
                        // for a final progress event.
                        getContext().stopService(intentService);
                        dismiss();
                    }
                })
                .create();
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        final Dialog dialog = getDialog();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        final Dialog dialog = getDialog();
        // A retained DialogFragment's dialog would otherwise be dismissed when its view is
        // destroyed on rotation; clearing the dismiss message keeps it open.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public void onEventMainThread(final ProgressEvent event) {
        progressValue = event.getProgress();

        Logger.d(TAG, "@99@ value " + progressBar + " " + progressValue);
        // Only positive values move the bar, so -1 never resets it. For example, an event of 40
        // sets the bar to 40, and an event of 100 sets it to 100 and then finishes with the
        // success crouton.
        if (progressBar != null && progressValue > 0) progressBar.setProgress(progressValue);
        if(progressValue == -1 || progressValue == 100) finishDialog(progressValue);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // First resume: alreadyCreated is false, so the service starts; after rotation or a later
        // resume it is true and nothing restarts.
        if(!alreadyCreated) startMoviesLoad();
        alreadyCreated = true;
    }

    @Override public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Captures the bar's current value so that createDialogLayout can restore it when the
        // dialog is rebuilt; this relies on progressBar having been set by that method.
        progressValue = progressBar.getProgress();
    }
}
