/*
 * Extends the navigation presenter for operation screens: the wake-up progress is hidden when the
 * vehicle sleeps or an operation fails, and PIN verification is handled by showing a dialog,
 * retrying, or logging out.
 */
package com.selledor.bev.access.app.presenters;

import com.selledor.bev.access.R;
import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.views.interfaces.IOperationActivity;

import java.util.Date;

public abstract class OperationPresenter<T> extends NavigationPresenter<T>
{
    @Override
    public void onVehicleSleeping(Operation.Type operation, Date wakeupTime) {
        super.onVehicleSleeping(operation, wakeupTime);
        getOperationView().hideWakeupProgress();
    }

    @Override
    public void onOperationError(Operation.Type type, TransactionError error) {
        super.onOperationError(type, error);
        getOperationView().hideWakeupProgress();
    }

    @Override
    public void onPinCodeVerificationRequired(Operation.Type operation) {
        getOperationView().hideWakeupProgress();
        // The null third argument leaves out the second text, which the retry dialog does fill.
        getOperationView().showPinCodeVerificationDialog(operation, getActivity().getString(R.string.dH), null);
    }

    @Override
    public void onPinCodeVerificationFailed(Operation.Type operation, Boolean newVerificationAllowed) {
        // The Boolean is unboxed here, so it must be non-null.
        if (newVerificationAllowed) {
            getOperationView().showPinCodeVerificationDialog(operation, getActivity().getString(R.string.dF), getActivity().getString(R.string.dG));
        } else {
            // With no retry allowed, logout sends the user back to the login screen.
            logout();
        }
    }

    protected IOperationActivity getOperationView() {
        return (IOperationActivity) getView();
    }
}
