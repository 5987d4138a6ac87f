/*
 * Login screen that collects a username, password and remember-me choice and leaves the login
 * logic to LoginPresenter. The presenter reads the fields through the getters and calls back to
 * show or hide the loading dialog, show errors or the terms dialog, prefill credentials, or report
 * success. Success opens the vehicle list. Automatic login starts at most once per activity
 * instance when launched with ACTION_MAIN, and that flag is kept across instance-state save and
 * restore. Dialogs use the managed-dialog API: the show methods pack string resource ids into a
 * Bundle, onCreateDialog builds each dialog once, and onPrepareDialog refreshes its text on every
 * show.
 */
package com.selledor.bev.access.app.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selledor.bev.access.R;
import com.selledor.bev.access.app.presenters.LoginPresenter;
import com.selledor.bev.access.app.views.interfaces.ILoginActivity;
import com.google.inject.Inject;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

/**
 * The Class LoginActivity.
 */
@SuppressWarnings("UnusedDeclaration")
@ContextSingleton
public class LoginActivity extends RoboActivity implements ILoginActivity {

    /**
     * The Constant LOADING_DIALOG.
     */
    private static final int LOADING_DIALOG = 0;

    /**
     * The Constant ERROR_DIALOG.
     */
    private static final int ERROR_DIALOG = 1;

    /**
     * The Constant BUNDLE_AUTOMATIC_LOGIN_PERFORMED.
     */
    private static final String BUNDLE_AUTOMATIC_LOGIN_PERFORMED = "automatic_login_performed";

    /**
     * The Constant DIALOG_TITLE_ID.
     */
    private static final String DIALOG_TITLE_ID = "loading_dialog_title_id";

    /**
     * The Constant DIALOG_MESSAGE_ID.
     */
    private static final String DIALOG_MESSAGE_ID = "loading_dialog_message_id";

    /**
     * The mAutomatic login performed.
     */
    private boolean mAutomaticLoginPerformed;

    /**
     * The m presenter.
     */
    @Inject
    LoginPresenter mPresenter;

    /**
     * The m user name.
     */
    @InjectView(R.id.bb)
    EditText mUserName;

    /**
     * The m password.
     */
    @InjectView(R.id.aY)
    EditText mPassword;

    /**
     * The m remember me.
     */
    @InjectView(R.id.ba)
    CheckBox mRememberMe;

    /**
     * The m privacy link.
     */
    @InjectView(R.id.aZ)
    TextView mPrivacyLink;

    @Override
    public void fillUserCredentials(String username, String password) {
        mUserName.setText(username);
        mPassword.setText(password);
    }

    @Override
    public void hideLoadingDialog() {
        Ln.d("Dismissing loading dialog");
        // This should only follow showLoadingDialog, because Activity.dismissDialog throws when no
        // dialog was shown for this id.
        dismissDialog(LOADING_DIALOG);
    }

    /**
     * Login.
     *
     * @param v the v
     */
    public void login(final View v) {
        // The presenter pulls the username, password and remember-me state through the getters
        // below rather than receiving them here.
        mPresenter.login();
    }

    @Override
    public boolean isRememberMeChecked() {
        return mRememberMe.isChecked();
    }

    @Override
    public String getUsername() {
        // trim username of the ending spaces
        return mUserName.getText().toString().replaceFirst("\\s+$", "");
    }

    @Override
    public String getPassword() {
        return mPassword.getText().toString();
    }

    @Override
    public void showTermsAndConditionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Html.fromHtml(getString(R.string.dk)));
        // With cancellation disabled, the user must press agree or disagree, and each choice
        // reports back to the presenter.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.di, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPresenter.termsAndConditionsAgreed();
            }
        }).setNegativeButton(R.string.dj, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPresenter.termsAndConditionsDisagreed();
            }
        });
        AlertDialog termsDialog = builder.create();
        termsDialog.show();
        // The message view exists only after show(), so it is looked up here. The link movement
        // method makes links in the HTML text clickable.
        TextView messageView = (TextView) termsDialog.findViewById(android.R.id.message);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setTextColor(getResources().getColor(android.R.color.primary_text_dark_nodisable));

    }

    @Override
    public void loginSuccessful() {
        Intent intent = new Intent(this, VehiclesListActivity.class);
        // finish is not called, so back from the vehicle list returns to this screen.
        startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s);

        // This starts at false. When saved state exists, onRestoreInstanceState runs after
        // onCreate and before onResume, and overwrites this value.
        mAutomaticLoginPerformed = false;

        ((TextView) findViewById(R.id.aQ)).setText("welcome");
        findViewById(R.id.aO).setVisibility(View.GONE);

        mUserName.setHintTextColor(Color.WHITE);
        mPassword.setHintTextColor(Color.WHITE);
        mPrivacyLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the privacy page in whatever app handles ACTION_VIEW for web links.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.vehicle-portal.example/privacy/"));
                startActivity(intent);
            }
        });

    }

    /**
     * Managed dialog: it is built once per id and reused on later showDialog calls, so text that
     * changes per call (title and message) is set in onPrepareDialog. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        Dialog dialog = null;

        switch (id) {
            case ERROR_DIALOG:
                AlertDialog.Builder error = new AlertDialog.Builder(this);
                error.setTitle(args.getInt(DIALOG_TITLE_ID));
                // A null listener means the neutral button simply dismisses the dialog.
                error.setNeutralButton(R.string.ct, null);
                error.setMessage(args.getInt(DIALOG_MESSAGE_ID));
                error.setCancelable(false);
                dialog = error.create();
                break;

            case LOADING_DIALOG:
                dialog = new ProgressDialog(this);
                // The loading dialog cannot be dismissed with back, only through
                // hideLoadingDialog. Its message is set in onPrepareDialog.
                dialog.setCancelable(false);
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // This runs on every showDialog, including the first, so per-call title and message ids
        // from args are applied here.
        super.onPrepareDialog(id, dialog, args);
        switch (id) {
            case LOADING_DIALOG:
                ((ProgressDialog) dialog).setMessage(getString(args.getInt(DIALOG_MESSAGE_ID)));
                break;
            case ERROR_DIALOG:
                dialog.setTitle(args.getInt(DIALOG_TITLE_ID));
                ((AlertDialog) dialog).setMessage(getString(args.getInt(DIALOG_MESSAGE_ID)));
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring the flag stops automatic login from running again after the activity is
        // recreated, for example on rotation.
        mAutomaticLoginPerformed = savedInstanceState.getBoolean(BUNDLE_AUTOMATIC_LOGIN_PERFORMED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final String action = getIntent().getAction();
        // Only the launch intent with ACTION_MAIN triggers automatic login. The flag is set before
        // the presenter call, so later onResume calls, such as returning from another screen, skip
        // it.
        if (action != null && action.equals(Intent.ACTION_MAIN) && !mAutomaticLoginPerformed) {
            mAutomaticLoginPerformed = true;
            mPresenter.startAutomaticLoginProcess();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_AUTOMATIC_LOGIN_PERFORMED, mAutomaticLoginPerformed);
    }

    /**
     * Show an error dialog with the given title and message.
     *
     * @param titleId   resource id of the string to use as the title.
     * @param messageId resource id of the string to use as the message.
     */
    @Override
    public void showErrorDialog(int titleId, int messageId) {
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_TITLE_ID, titleId);
        bundle.putInt(DIALOG_MESSAGE_ID, messageId);
        // The bundle reaches both onCreateDialog and onPrepareDialog, and the dialog created the
        // first time is reused afterwards.
        showDialog(ERROR_DIALOG, bundle);
    }

    @Override
    public void showLoadingDialog(int messageId) {
        Bundle bundle = new Bundle();
        // Only a message id is packed, since the loading dialog reads no title.
        bundle.putInt(DIALOG_MESSAGE_ID, messageId);
        Ln.d("Showing loading dialog with message id: %d", messageId);
        showDialog(LOADING_DIALOG, bundle);
    }
}
