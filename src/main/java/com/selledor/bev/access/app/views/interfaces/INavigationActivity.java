package com.selledor.bev.access.app.views.interfaces;

import com.selledor.bev.access.app.models.Operation;

public interface INavigationActivity {
        /**
         * Shows the login activity
         */
        void startLoginActivity();

        /**
         * Updates the view with the last known update time
         */
        void setUpdateTime(String updateTime);

        /**
         * Shows a notification dialog
         */
        void showNotificationDialog(String notification);

        /**
         * Shows an error dialog
         */
        void showErrorDialog(String message);

        /**
         * Carries the operation type so the same type can be handed to onRetryOperation.
         */
        void showOperationErrorDialog(Operation.Type type, int stringResId, String message);

        /**
         * Receives the type of the operation that failed.
         */
        void onRetryOperation(Operation.Type type);


        /**
         * Shows an interstitial progress bar
         */
        void showProgressBar();

        /**
         * Hides an interstitial progress bar
         */
        void hideProgressBar();
}
