package com.selledor.bev.access.app.views.interfaces;

/**
 * Dialog methods take string resource ids. The credential methods exchange plain strings,
 * including the password.
 */
public interface ILoginActivity {

    /**
     * Preselects the login credential fields
     */
    void fillUserCredentials(String username, String password);

    /**
     * Gets the username
     */
    String getUsername();

    /**
     * Gets the password
     */
    String getPassword();

    /**
     * Gets the setting if we need to remember credentials
     */
    boolean isRememberMeChecked();

    /**
     * Display dialog to warn about terms and conditions
     */
    void showTermsAndConditionsDialog();

    /**
     * Shows a message referencing a logging progress.
     */
    void showLoadingDialog(int stringResourceId);

    /**
     * Hides the progress/loading dialog
     */
    void hideLoadingDialog();

    /**
     * Called on successful login
     */
    void loginSuccessful();

    /**
     * Shows a dialog with an OK button for error reporting
     * @param title In string resource id
     * @param summary In string resource id
     */
    void showErrorDialog(int title, int summary);
}
