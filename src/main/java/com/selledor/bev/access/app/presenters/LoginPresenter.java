/*
 * Drives the login screen through a chain of service operations. A manual login or a token renewal
 * leads to REGISTER_MOBILE, then GET_USER_ID, whose success stores the remember-me choice and
 * closes the screen. mIsAuthorizing is set while that chain runs, so if the service binds again,
 * onServiceBound restarts it by renewing tokens or by logging in anew. mShouldStartAutomaticLogin
 * keeps an automatic login request made before the service is bound until onServiceBound runs. A
 * failure at any step hides the loading dialog and shows an error, and failures after LOGIN also
 * clear the stored login through mPreferences.logout.
 */
package com.selledor.bev.access.app.presenters;

import com.selledor.bev.access.R;
import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.app.models.Operation;
import com.selledor.bev.access.app.models.interfaces.IPreferences;
import com.selledor.bev.access.app.views.interfaces.ILoginActivity;
import com.google.inject.Inject;

import java.util.Date;

import roboguice.util.Ln;

public class LoginPresenter extends ServiceDependentPresenter<ILoginActivity> {

    @Inject IPreferences mPreferences;

    /**
     * Set only while an automatic login waits for the service to bind.
     */
    boolean mShouldStartAutomaticLogin = false;
    /**
     * True from the start of a login or renewal until loginSuccessful or loginError clears it.
     */
    boolean mIsAuthorizing = false;

    public void login() {
        Ln.d("Presenter.login()");
        getView().showLoadingDialog(R.string.by);
        // Username and password are read from the view at call time; onServiceBound reads them
        // again if it has to resend the login.
        mService.login(getView().getUsername(), getView().getPassword());
        mIsAuthorizing = true;
    }

    public void termsAndConditionsAgreed() {
        // Agreeing completes the login just as a successful GET_USER_ID does.
        loginSuccessful();
    }

    public void termsAndConditionsDisagreed() {
        // Disagreeing asks the service to log out instead of completing the login.
        mService.logout();
    }

    private void loginError(TransactionError error) {
        // The login has ended, so onServiceBound must not start it again.
        mIsAuthorizing = false;
        getView().hideLoadingDialog();
        // ACCOUNT_BLOCKED gets its own message. NOT_AUTHORIZED and UNKNOWN_USERID share one,
        // NETWORK_ERROR and SERVER_ERROR share another, and every other error uses a different
        // pair of resources.
        switch (error) {
            case ACCOUNT_BLOCKED:
                getView().showErrorDialog(R.string.bw, R.string.bt);
                break;
            case NOT_AUTHORIZED:
            case UNKNOWN_USERID:
                getView().showErrorDialog(R.string.bw, R.string.bu);
                break;
            case NETWORK_ERROR:
            case SERVER_ERROR:
                getView().showErrorDialog(R.string.bw, R.string.bv);
                break;
            default:
                getView().showErrorDialog(R.string.dq, R.string.bx);
        }
    }

    private void loginSuccessful() {
        // The remember-me checkbox is saved only on this path; the valid-token shortcut in
        // startAutomaticLoginProcess finishes without saving it.
        mPreferences.setUserLoginRemembered(getView().isRememberMeChecked());
        getView().hideLoadingDialog();
        getView().loginSuccessful();
        getActivity().finish();
        mIsAuthorizing = false;
    }

    @Override
    public void onOperationError(Operation.Type operationType, TransactionError transactionError) {
        Ln.d("Presenter.onOperationError(%s, %s)", operationType.name(), transactionError.name());
        switch(operationType) {
            case LOGIN:
                loginError(transactionError);
                break;
            case REGISTER_MOBILE:
            case RENEW_TOKENS:
            case GET_USER_ID:
                // These steps run only after a LOGIN or renewal has succeeded, so stored login
                // data is cleared before the error is shown.
                mPreferences.logout();
                loginError(transactionError);
                break;
        }
    }

    @Override
    public void onOperationPending(Operation.Type operationType) {
        Ln.d("Presenter.onOperationPending(%s)", operationType.name());
        switch(operationType) {
            case LOGIN:
            case REGISTER_MOBILE:
            case RENEW_TOKENS:
            case GET_USER_ID:
                // Every step of the chain shows the same loading message, so the dialog stays up
                // from one step to the next.
                getView().showLoadingDialog(R.string.by);
                break;
        }
    }

    @Override
    public void onOperationSuccess(Operation.Type operationType) {
        Ln.d("Presenter.onOperationSuccess(%s)", operationType.name());
        // Each success starts the next step of the chain; RENEW_TOKENS skips LOGIN and joins it at
        // registerMobile.
        switch(operationType) {
            case LOGIN:
                mService.registerMobile();
                break;
            case REGISTER_MOBILE:
                mService.fetchUserId();
                break;
            case RENEW_TOKENS:
                mService.registerMobile();
                break;
            case GET_USER_ID:
                getView().hideLoadingDialog();
                loginSuccessful();
                break;

        }
    }

    /**
     * The callbacks from here down to onServiceSuccess do nothing on this screen; progress comes
     * only from the operation callbacks above.
     */
    @Override
    public void onServiceRunning(Operation.Type operationType) {

    }

    @Override
    public void onVehicleSleeping(Operation.Type operationType, Date wakeTime) {

    }

    @Override
    public void onPinCodeVerificationRequired(Operation.Type operationType) {

    }

    @Override
    public void onPinCodeVerificationFailed(Operation.Type operationType, Boolean resendAllowed) {

    }

    @Override
    public void onServiceFailure(Operation.Type operationType, String errorMessage) {

    }

    @Override
    public void onServiceSuccess(Operation.Type operationType) {

    }

    @Override
    void onServiceBound() {
        Ln.d("LoginPresenter.onServiceBound()");
        super.onServiceBound();
        // A login cut off by losing the service is retried: renewable tokens are renewed, and
        // otherwise the credentials are sent again.
        if (mIsAuthorizing) {
            if (mPreferences.areTokensRenewable()) {
                mService.renewTokens();
            } else {
                mService.login(getView().getUsername(), getView().getPassword());
            }
        } else if (mShouldStartAutomaticLogin) {
            startAutomaticLoginProcess();
        }
    }

    @Override
    public void onFirstInstanceListener() {

    }

    public void startAutomaticLoginProcess() {
        Ln.d("Presenter.startAutomaticLoginProcess()");
        // Without a bound service, the request is held in the flag, and onServiceBound calls back
        // here once binding completes.
        if (!isServiceBound()) {
            mShouldStartAutomaticLogin = true;
        } else {
            mShouldStartAutomaticLogin = false;
            // Valid tokens close the screen at once with no service call, and renewable ones start
            // the chain. With neither, nothing is started.
            if (mPreferences.areTokensValid()) {
                getView().loginSuccessful();
                getActivity().finish();
            } else if (mPreferences.areTokensRenewable()) {
                mService.renewTokens();
                getView().showLoadingDialog(R.string.by);
                mIsAuthorizing = true;
            }
        }
    }
}
