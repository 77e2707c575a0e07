/*
 * Builds a confirmation alert from values in the fragment's arguments and reports the pressed
 * button to a ConfirmListener. newInstance sets the listener and arguments before the dialog is
 * shown; onCreateDialog then reads them to choose the title, message, icon and buttons.
 */
package com.vallanor.android.dc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 *
 * Fragment implementation of an alert dialog which displays a confirmation prompt
 *
 * Reads "title" (String) or else "titleId" (int), "message" (String) or else "messageId" (int),
 * and "icon", "positive" and "negative" (int) from its arguments
 *
 */
public class ConfirmDialogFragment extends DialogFragment {

    /**
     * Held only as a field, not in the arguments; when it is null, a button press just dismisses
     * the dialog.
     */
    private ConfirmListener listener;

    public static ConfirmDialogFragment newInstance(final Bundle params, final ConfirmListener listener){
        final ConfirmDialogFragment f = new ConfirmDialogFragment();
        f.setListener(listener);
        f.setArguments(params);
        return f;
    }

    public void setListener(final ConfirmListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle b = getArguments();
        if(b == null){
            return null;
        }

        String title = b.getString("title");
        int titleId = 0;
        // A literal title string wins; the resource id is read only when no string is present, and
        // Bundle.getInt yields 0 for a missing key.
        if(title == null) {
           titleId = b.getInt("titleId");
        }

        String message = b.getString("message");
        int messageId = 0;
        if(message == null) {
            messageId = b.getInt("messageId");
        }

        // Missing icon or button entries read as 0.
        final int icon = b.getInt("icon");
        final int positive = b.getInt("positive");
        final int negative = b.getInt("negative");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(icon);

        // A button is added only for a positive resource id, so leaving out "negative" yields a
        // dialog with a single confirm button.
        if(positive > 0){
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int sumthin) {
                            if(listener != null){
                                listener.onConfirm();
                            }
                        }
                    }
            );
        }

        if(negative > 0){
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int sumthin) {
                            if(listener != null){
                                listener.onCancel();
                            }
                        }
                    }
            );
        }

        // The title and the message each use the string when one was given, otherwise the resource
        // id read above.
        if(title != null) {
            builder.setTitle(title);
        }else{
            builder.setTitle(titleId);
        }

        if(message != null){
            builder.setMessage(message);
        }else{
            builder.setMessage(messageId);
        }

        return builder.create();
    }
}
