/*
 * Adds to NavigationActivity the dialogs an operation needs before it runs: a wakeup progress
 * dialog and a PIN entry dialog. The presenter shows and hides these through the
 * IOperationActivity methods. The PIN dialog reports back through onPinCodeEntered, which each
 * subclass must implement, or through the onPinCodeDialogDismissed hook, which does nothing by
 * default. A blank PIN reopens the same dialog instead of being passed on.
 */
package com.selledor.bev.access.app.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.selledor.bev.access.R;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.views.interfaces.IOperationActivity;
import com.selledor.bev.access.util.NotificationUtils;

/**
 * Base activity that shows the wakeup progress and the pin code entry dialog
 * for operations.
 */
public abstract class OperationActivity extends NavigationActivity implements IOperationActivity
{
    private ProgressDialog mWakeupProgress;

    @Override
    public void showWakeupProgress()
    {
        // Each call replaces the stored dialog, so hideWakeupProgress can only dismiss the most
        // recently shown one.
        mWakeupProgress = ProgressDialog.show(this, null, this.getString(R.string.as));
        // Back can close it but touching outside cannot. Cancelling only closes the dialog and
        // notifies no one here.
        mWakeupProgress.setCancelable(true);
        mWakeupProgress.setCanceledOnTouchOutside(false);
    }

    @Override
    public void hideWakeupProgress()
    {
        if(mWakeupProgress != null && mWakeupProgress.isShowing())
        {
            mWakeupProgress.dismiss();
        }
    }

    @Override
    public void showPinCodeVerificationDialog(final Operation.Type operation, final String message, final String title)
    {
        AlertDialog.Builder dialog = NotificationUtils.getDialogWithConfirmButtons(this, message, title);
        View pinCodeView = this.getLayoutInflater().inflate(R.layout.y, null);
        final EditText pinCodeField = (EditText)pinCodeView.findViewById(R.id.bI);

        // Masks the typed characters in the field.
        pinCodeField.setTransformationMethod(PasswordTransformationMethod.getInstance());

        dialog.setView(pinCodeView);
        dialog.setPositiveButton(R.string.ct, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String pinCode = pinCodeField.getText().toString();

                // Only blank input is rejected. For example, "   " trims to length 0 and reopens
                // the dialog with the same operation, message and title, while " 1234 " is
                // accepted and passed on untrimmed. Since the button press has already closed the
                // dialog, reopening it gives the user another try.
                if(pinCode.trim().length() > 0)
                {
                    OperationActivity.this.onPinCodeEntered(operation, pinCode);
                }
                else
                {
                    OperationActivity.this.showPinCodeVerificationDialog(operation, message, title);
                }
            }
        }).setNegativeButton(R.string.N, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                OperationActivity.this.onPinCodeDialogDismissed(operation);
            }
        });

        // show() returns the live dialog, which the focus listener below needs in order to reach
        // its window.
        final AlertDialog pinDialog = dialog.show();

        pinCodeField.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus)
                {
                    // Forces the soft keyboard to show once the PIN field gains focus.
                    pinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }

    @Override
    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.IOperationActivity#onPinCodeDialogDismissed(com.selledor.bev.access.app.models.Operation.Type)
     */
    public void onPinCodeDialogDismissed(Operation.Type operation)
    {
    }

    /**
     * Redeclared as abstract, so every concrete operation screen must handle the entered PIN.
     */
    @Override
    public abstract void onPinCodeEntered(Operation.Type operation, String pinCode);
}
