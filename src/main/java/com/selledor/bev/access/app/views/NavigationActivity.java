/*
 * Provides the shared header and dialog behaviour for screens driven by a NavigationPresenter. A
 * subclass first calls setContentView(int, presenter), which inflates its layout, stores the
 * presenter and wires the header refresh button. After that the presenter calls back through the
 * INavigationActivity methods. A tap on the refresh button asks for a shallow refresh and a long
 * press asks for a deep refresh. The notification, error and operation-error dialogs share the
 * single mAlertDialog slot, and each one dismisses the previous dialog before showing itself.
 */
package com.selledor.bev.access.app.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selledor.bev.access.R;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.presenters.NavigationPresenter;
import com.selledor.bev.access.app.views.interfaces.INavigationActivity;
import com.selledor.bev.access.util.NotificationUtils;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

public abstract class NavigationActivity extends RoboActivity implements INavigationActivity
{
    /**
     * The four header views are injected from the layout passed to setContentView, so they can
     * only be used after that call.
     */
    @InjectView(R.id.aN) ProgressBar mHeaderProgressBar;
    @InjectView(R.id.aO) ImageView mHeaderRefreshButton;
    @InjectView(R.id.aP) TextView mHeaderTimestamp;
    @InjectView(R.id.aQ) TextView mHeaderText;

    /**
     * Holds the latest dialog from the show*Dialog methods so the next one can dismiss it first;
     * it is protected, so subclasses can reach it too.
     */
    protected AlertDialog mAlertDialog;

    /**
     * Assigned only in setContentView. The refresh listeners and the retry button use it, so they
     * rely on that call having happened first.
     */
    private NavigationPresenter<INavigationActivity> mPresenter;
    
    private View.OnClickListener mOnRefreshClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mPresenter.startShallowRefresh();
        }
    };

    private View.OnLongClickListener mOnRefreshLongClickListener = new View.OnLongClickListener()
    {    
        @Override
        public boolean onLongClick(View v)
        {
            mPresenter.startDeepRefresh();
            
            // Returning true consumes the long press, so the plain click listener does not also
            // fire and start a shallow refresh on top of the deep one.
            return true;
        }
    };

    @SuppressWarnings("unchecked")
    public void setContentView(int layoutResID, NavigationPresenter<?> presenter)
    {
        // The header views come from this layout, so it has to be set before the refresh button is
        // used below.
        super.setContentView(layoutResID);
        
        // The generic cast cannot be checked at runtime, so the presenter's type parameter is not
        // verified here.
        this.mPresenter = (NavigationPresenter<INavigationActivity>) presenter;
        
        mHeaderRefreshButton.setOnClickListener(mOnRefreshClickListener);
        mHeaderRefreshButton.setOnLongClickListener(mOnRefreshLongClickListener);
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.INavigationActivity#setUpdateTime(java.lang.String)
     */
    @Override
    public void setUpdateTime(String updateTime)
    {
        mHeaderTimestamp.setText(updateTime);
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.INavigationActivity#showNotificationDialog(java.lang.String)
     */
    @Override
    public void showNotificationDialog(String message)
    {
        // Dismissing first keeps at most one of these dialogs on screen, because mAlertDialog only
        // ever references the most recent one.
        this.dismissAlertDialog();
        
        AlertDialog.Builder dialogBuilder =  NotificationUtils.getDialogWithConfirmButtons(this, message, "");
        
        dialogBuilder.setPositiveButton(R.string.ct, null);
        // With cancel disabled, the dialog closes only through its positive button, whose null
        // listener just dismisses it.
        dialogBuilder.setCancelable(false);

        mAlertDialog = dialogBuilder.show();
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.INavigationActivity#showErrorDialog(java.lang.String)
     */
    @Override
    public void showErrorDialog(String message)
    {
        this.dismissAlertDialog();
        
        // Same as showNotificationDialog, except the title handed to the builder helper is "Error"
        // instead of empty.
        AlertDialog.Builder dialogBuilder = NotificationUtils.getDialogWithConfirmButtons(this, message, "Error");
        
        dialogBuilder.setPositiveButton(R.string.ct, null);
        dialogBuilder.setCancelable(false);
        
        this.mAlertDialog = dialogBuilder.show();
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.INavigationActivity#showOperationErrorDialog(com.selledor.bev.access.app.models.Operation.Type, int, java.lang.String)
     */
    @Override
    public void showOperationErrorDialog(final Operation.Type operation, int stringResID, String message)
    {
        this.dismissAlertDialog();
        
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle(R.string.aV);
        dialogBuilder.setCancelable(false);
        // stringResID is used as a format string, and message is supplied as its format argument.
        dialogBuilder.setMessage(this.getString(stringResID, message));
        dialogBuilder.setPositiveButton(this.getString(R.string.cL), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // UPDATE_STATUS is retried directly through the presenter as a deep refresh. Every
                // other type goes to onRetryOperation, which subclasses override;
                // NotificationSettingsActivity, for example, retries GET_NOTIFICATIONS.
                switch(operation)
                {
                    case UPDATE_STATUS:
                        NavigationActivity.this.mPresenter.startDeepRefresh();
                        break;
                    default:
                        NavigationActivity.this.onRetryOperation(operation);
                        break;
                }
            }
        });
        
        // The negative button has no listener, so declining only closes the dialog and nothing is
        // retried.
        dialogBuilder.setNegativeButton(this.getString(R.string.N), null);
        
        this.mAlertDialog = dialogBuilder.show();
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.INavigationActivity#hideProgressBar()
     */
    @Override
    public void hideProgressBar()
    {
        // The progress bar and refresh button swap visibility, so only one of them shows in the
        // header and the button cannot be pressed while the progress bar is visible.
        mHeaderProgressBar.setVisibility(View.GONE);
        mHeaderRefreshButton.setVisibility(View.VISIBLE);
        
        Ln.d("Stopping refresh button rotation");
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.INavigationActivity#showProgressBar()
     */
    @Override
    public void showProgressBar()
    {
        mHeaderProgressBar.setVisibility(View.VISIBLE);
        mHeaderRefreshButton.setVisibility(View.GONE);
        
        Ln.d("Starting refresh button rotation");
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.INavigationActivity#startLoginActivity()
     */
    @Override
    public void startLoginActivity()
    {
        Intent intent = new Intent(this, LoginActivity.class);
        
        startActivity(intent);
        // finish() takes this screen off the back stack, so going back from login does not return
        // here.
        finish();
    }

    /**
     * Default retry hook does nothing; subclasses override it for the operation types they can
     * repeat.
     */
    @Override
    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.INavigationActivity#onRetryOperation(com.selledor.bev.access.app.models.Operation.Type)
     */
    public void onRetryOperation(Operation.Type operation)
    {
    }

    /**
     * Dismisses currently displayed alert dialog, if showing.
     */
    protected void dismissAlertDialog()
    {
        // The null check covers the case where no dialog has been shown yet, and isShowing skips a
        // dialog that was already closed.
        if(mAlertDialog != null && mAlertDialog.isShowing())
        {
            mAlertDialog.dismiss();
        }
    }
}
