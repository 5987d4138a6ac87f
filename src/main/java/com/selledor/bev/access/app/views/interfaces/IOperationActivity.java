package com.selledor.bev.access.app.views.interfaces;

import com.selledor.bev.access.app.models.Operation;

/**
 * Present operation related methods.
 */
public interface IOperationActivity {
    /**
     * Called when the pin code dialog has been entered
     */
    void onPinCodeEntered(Operation.Type type, String pinCode);

    /**
     * Called when the pin code dialog was dismissed
     */
    void onPinCodeDialogDismissed(Operation.Type type);

    /**
     * Shows a location wakeup progress dialog
     */
    void showWakeupProgress();

    /**
     * Hides the location wakeup progress dialog
     */
    void hideWakeupProgress();

    /**
     * The operation type given here is the one the pin code callbacks above report back.
     */
    void showPinCodeVerificationDialog(Operation.Type type, String message, String title);
}
