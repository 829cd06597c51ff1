/*
 * Dialog fragment that prompts the user to install a newer app version. The message comes from the
 * fragment arguments, or from a default string when there are none. "Update" opens this package's
 * store page and, only if that launch succeeds, clears the need-update flag both in
 * KinoApplication and in shared preferences. "Later" just closes the dialog and leaves the flag
 * set.
 */
package com.lannedor.kino.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lannedor.kino.KinoApplication;
import com.lannedor.kino.R;
import com.lannedor.kino.util.Constants;
import com.lannedor.kino.util.Logger;

public class AppVersionUpdateDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context ctx = getActivity();
        String updateMsg;

        // When an arguments bundle exists, the message is taken only from KEY_MSG_APP_UPDATE; the
        // default string is used only when there are no arguments.
        if (getArguments() != null) {
            updateMsg = getArguments().getString(Constants.KEY_MSG_APP_UPDATE);
        } else {
            updateMsg = ctx.getString(R.string.msg_update);
        }

        return new AlertDialog.Builder(ctx)
                .setTitle(R.string.new_app_version)
                .setMessage(updateMsg)
                .setPositiveButton(R.string.update,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    ctx.startActivity(
                                            new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + ctx.getPackageName()))
                                    );

                                    updateNeedAppUpdate(ctx);
                                } catch (ActivityNotFoundException e) {
                                    // No app opens the store link: the flag stays set for the next start.
                                    Logger.e("AppVersionUpdateDialog", e);
                                }

                                // Runs whether or not the store opened.
                                dialog.dismiss();
                            }
                        }
                )
                .setNegativeButton(R.string.later,
                        new DialogInterface.OnClickListener() {
                            // The flag is left untouched, so the prompt can appear again.
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create();
    }

    /**
     * Clears both the in-memory flag and the saved preference, so the current session and later
     * launches agree that no update is pending.
     */
    private void updateNeedAppUpdate(Context ctx) {
        KinoApplication.setNeedAppUpdate(false);
        ctx.getSharedPreferences(Constants.PREF_KINO, Context.MODE_PRIVATE)
                .edit().putBoolean(Constants.KEY_NEED_APP_UPDATE, false)
                .apply();
    }
}
