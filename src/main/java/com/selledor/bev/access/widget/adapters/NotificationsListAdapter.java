/*
 * Shows one row per NotificationSetting with its name and two check boxes, and writes each box's
 * state straight back into the setting it displays. setNotifications swaps in the list and
 * refreshes the view. getView tags each box with its row's setting and registers this adapter as
 * the click listener, and onClick then updates email or sms on that setting.
 * getNotificationSettingsList hands back the same list, carrying those edits.
 */
package com.selledor.bev.access.widget.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selledor.bev.access.R;
import com.selledor.bev.access.app.models.NotificationSetting;
import com.google.inject.Inject;

import java.util.List;

public class NotificationsListAdapter extends BaseAdapter implements View.OnClickListener
{
    private final Activity mActivity;
    private List<NotificationSetting> mNotifications;

    @Inject
    protected NotificationsListAdapter(Activity activity)
    {
        mActivity = activity;
    }

    public void setNotifications(List<NotificationSetting> settings)
    {
        mNotifications = settings;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Before setNotifications is called the list is null and no rows are shown; getItem and
        // getItemId are only reached for positions below this count.
        return mNotifications != null ? mNotifications.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return mNotifications.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return mNotifications.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        NotificationSetting notification = (NotificationSetting) getItem(position);

        View view = convertView;
        if (view == null)
        {
            view = LayoutInflater.from(mActivity).inflate(R.layout.x, parent, false);
        }

        TextView notName = (TextView) view.findViewById(R.id.by);
        notName.setText(notification.name);

        CheckBox emailCheckBox = (CheckBox) view.findViewById(R.id.bx);
        emailCheckBox.setOnClickListener(this);
        // The tag is reset on every bind, so a recycled row writes clicks to the setting it now
        // shows, not the one it held before.
        emailCheckBox.setTag(notification);

        if (notification.email)
        {
            emailCheckBox.setChecked(true);
        }
        else
        {
            emailCheckBox.setChecked(false);
        }

        CheckBox smsCheckBox = (CheckBox) view.findViewById(R.id.bA);
        smsCheckBox.setOnClickListener(this);
        smsCheckBox.setTag(notification);

        if (notification.sms)
        {
            smsCheckBox.setChecked(true);
        }
        else
        {
            smsCheckBox.setChecked(false);
        }

        return view;
    }

    public List<NotificationSetting> getNotificationSettingsList()
    {
        return mNotifications;
    }

    /**
     * The view id tells which box was clicked, and its new checked state is copied into the tagged
     * setting, so edits live in the shared list objects and not in the views. Clicks from any
     * other id are ignored.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.bx)
        {
            if (((CheckBox) v).isChecked())
            {
                ((NotificationSetting) v.getTag()).email = true;
            }
            else
            {
                ((NotificationSetting) v.getTag()).email = false;
            }
        }
        else if (v.getId() == R.id.bA)
        {
            if (((CheckBox) v).isChecked())
            {
                ((NotificationSetting) v.getTag()).sms = true;
            }
            else
            {
                ((NotificationSetting) v.getTag()).sms = false;
            }
        }
    }
}
