/*
 * Shows an OK/Cancel alert asking whether to delete podcasts. The deleteAll flag chooses wording
 * for deleting all of them or only the old ones, and the same flag is passed to a DeleteListener
 * when OK is pressed.
 */
package com.vallanor.android.dc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DeletePodcastsDialogFragment extends DialogFragment {

    private DeleteListener listener;

    /**
     * Set by newInstance rather than stored in the arguments; it selects both the wording and the
     * value passed to onDeleteRequested.
     */
    private boolean deleteAll;

    public static DeletePodcastsDialogFragment newInstance(final Bundle params, final DeleteListener listener, boolean isDeleteAll){
        final DeletePodcastsDialogFragment f = new DeletePodcastsDialogFragment();
        f.setListener(listener);
        f.setArguments(params);
        f.deleteAll = isDeleteAll;
        return f;
    }

    public void setListener(final DeleteListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title;
        String message;
        // True picks the delete-all title and message; false picks the delete-old pair.
        if(deleteAll){
            title = getString(AppResources.StringRes.delete_all_podcasts);
            message = getString(AppResources.StringRes.delete_all_podcasts_msg);
        }else{
            title = getString(AppResources.StringRes.delete_old_podcasts);
            message = getString(AppResources.StringRes.delete_old_podcasts_msg);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(AppResources.StringRes.okay,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg,
                                                int which) {
                                // OK forwards the flag only if a listener is set; Cancel has no
                                // handler and simply dismisses the dialog.
                                if(listener != null){
                                    listener.onDeleteRequested(deleteAll);
                                }
                            }
                        })
                .setNegativeButton(AppResources.StringRes.cancel, null)

                .create();
    }
}
