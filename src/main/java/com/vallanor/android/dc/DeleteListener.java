/*
 * Callback run when the user confirms deleting old or all podcasts.
 */
package com.vallanor.android.dc;

public interface DeleteListener {
    void onDeleteRequested(boolean deleteAll);
}
