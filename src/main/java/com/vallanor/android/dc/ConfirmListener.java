/*
 * Callbacks for the confirm and cancel buttons of a confirmation dialog.
 */
package com.vallanor.android.dc;

public interface ConfirmListener {
    void onConfirm();
    void onCancel();
}
