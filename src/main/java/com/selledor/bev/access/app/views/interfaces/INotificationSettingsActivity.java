/*
 * Pairs loading-dialog control with a list of notification settings that the screen can both
 * receive and hand back.
 */
package com.selledor.bev.access.app.views.interfaces;

import com.selledor.bev.access.app.models.NotificationSetting;

import java.util.List;

public interface INotificationSettingsActivity {
    void showLoadingDialogWithText(String text);

    void hideLoadingDialog();

    void setNotificationListViewFrom(List<NotificationSetting> notificationList);

    List<NotificationSetting> getNotificationList();
}
