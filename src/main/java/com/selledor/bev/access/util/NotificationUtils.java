/*
 * Builds an AlertDialog.Builder carrying the given message and, only when title is non-null, a
 * title; callers add buttons and show it.
 */
package com.selledor.bev.access.util;

import android.app.AlertDialog;
import android.content.Context;

public class NotificationUtils
{
    public static AlertDialog.Builder getDialogWithConfirmButtons(Context ctx, String message, String title)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx).setMessage(message);
        if(title != null)
        {
            dialog.setTitle(title);
        }
        return dialog;
    }
}
