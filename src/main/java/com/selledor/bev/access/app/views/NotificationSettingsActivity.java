/*
 * Shows the notification settings list inside the shared navigation header screen. onCreate passes
 * the injected NotificationSettingsPresenter to NavigationActivity.setContentView and binds the
 * injected NotificationsListAdapter to the list view. The presenter pushes settings in through
 * setNotificationListViewFrom and reads the edited list back through getNotificationList. A
 * loading dialog covers long work, and cancelling it tells the presenter to cancel and then closes
 * the screen. The options menu moves to one of four other screens and finishes this one.
 */
package com.selledor.bev.access.app.views;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.selledor.bev.access.R;
import com.selledor.bev.access.app.models.NotificationSetting;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.presenters.NotificationSettingsPresenter;
import com.selledor.bev.access.app.views.interfaces.INotificationSettingsActivity;
import com.selledor.bev.access.widget.adapters.NotificationsListAdapter;
import com.google.inject.Inject;

import java.util.List;

import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

@ContextSingleton
public class NotificationSettingsActivity extends NavigationActivity implements INotificationSettingsActivity
{
    @InjectView(android.R.id.list) ListView mListView;

    @Inject NotificationsListAdapter mAdapter;
    /**
     * This field is separate from the private presenter in NavigationActivity. onCreate passes
     * this same instance up, so refresh and retry calls from the base class reach it as well.
     */
    @Inject NotificationSettingsPresenter mPresenter;

    private ProgressDialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Uses the two-argument overload so the base class stores the presenter and wires the
        // refresh button. The header text and mListView are used only after this call.
        this.setContentView(R.layout.w, mPresenter);

        mHeaderText.setText(R.string.cs);

        mListView.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.g, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Class<?> activity = null;
        
        // Each of the four menu ids maps to one target screen. The activity then finishes, so
        // moving between screens does not stack up settings screens.
        switch(item.getItemId())
        {
            case(R.id.bD):
                activity = DashboardActivity.class;
                break;
            case(R.id.bE):
                activity = MapActivity.class;
                break;
            case(R.id.bC):
                activity = HistoryActivity.class;
                break;
            case(R.id.bB):
                activity = ChargingActivity.class;
                break;
        }

        startActivity(new Intent(this, activity));

        finish();
        
        return true;
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.INotificationSettingsActivity#setNotificationListViewFrom(java.util.List)
     */
    @Override
    public void setNotificationListViewFrom(List<NotificationSetting> notifications)
    {
        // The adapter holds the list, and the presenter later reads the edited values back through
        // getNotificationList.
        mAdapter.setNotifications(notifications);
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.INotificationSettingsActivity#getNotificationList()
     */
    @Override
    public List<NotificationSetting> getNotificationList()
    {
        return mAdapter.getNotificationSettingsList();
    }

    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.INotificationSettingsActivity#showLoadingDialogWithText(java.lang.String)
     */
    @Override
    public void showLoadingDialogWithText(String message)
    {
        // A new dialog is created on every call and replaces the stored one, so hideLoadingDialog
        // dismisses only the most recent dialog.
        mLoadingDialog = new ProgressDialog(this);
        mLoadingDialog.setTitle("Loading");
        mLoadingDialog.setMessage(message);
        // Back may cancel the dialog, but a touch outside it may not.
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // The presenter hears of the cancel before finish() closes the activity.
                cancelNotificationSettings();

                finish();
            }
        });
        mLoadingDialog.show();
    }
    
    protected void cancelNotificationSettings()
    {
        Ln.d("cancel Notification Settings");
        
        mPresenter.cancelNotificationSettings();
    }

    @Override
    /* (non-Javadoc)
     * @see com.selledor.bev.access.app.views.interfaces.INotificationSettingsActivity#hideLoadingDialog()
     */
    public void hideLoadingDialog()
    {
        // Relies on showLoadingDialogWithText having run first, because mLoadingDialog is assigned
        // only there.
        mLoadingDialog.dismiss();
    }

    @Override
    public void onRetryOperation(Operation.Type operation)
    {
        // Only GET_NOTIFICATIONS is retried, by asking the presenter for the settings again; other
        // types do nothing. UPDATE_STATUS does not arrive here, because the base retry button
        // handles it itself.
        switch(operation)
        {
            case GET_NOTIFICATIONS:
                mPresenter.getSettings();
                break;
            default:
                break;
        }
    }
}
