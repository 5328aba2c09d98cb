/*
 * When an alarm broadcast arrives, posts a one-time reminder notification that asks the user for
 * an email for the course. It reads two default preferences and notifies only if no email is
 * stored and no earlier reminder was shown. It then records the reminder, so later alarms do
 * nothing. Tapping the notification opens GetUserEmailActivity.
 */
package com.norvera.hercule.tools;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;

import com.norvera.hercule.GetUserEmailActivity;
import com.norvera.hercule.R;
import app.util.FormatUtils;

/** Receiver used when an alarm is triggered **/

public class AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String user_email_for_course = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.preferences_key_user_email_for_course), null);
        boolean already_notified_for_course = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preferences_key_user_already_notified_for_course), false);

        // Both conditions must hold: either a saved email or an earlier reminder suppresses the
        // notification.
        if(user_email_for_course == null && !already_notified_for_course)
        {
            String CHANNEL_REMINDERS_ID    = "reminders";
            String CHANNEL_REMINDERS_NAME  = context.getString(R.string.reminders_header);

            // Create the notification channel
            FormatUtils.createNotificationChannel(context, CHANNEL_REMINDERS_ID, CHANNEL_REMINDERS_NAME, NotificationManager.IMPORTANCE_HIGH);

            // Create the notification
            NotificationCompat.Builder builder = (new NotificationCompat.Builder(context, CHANNEL_REMINDERS_ID))
                    .setAutoCancel(true)
                    .setContentText(context.getString(R.string.notification_course_message))
                    .setContentTitle(context.getString(R.string.notification_course_title))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(context.getString(R.string.notification_course_message))
                    )
                    .setColor(Color.WHITE)
                    .setSmallIcon(R.drawable.ic_notification);

            // Set the intent to launch when notification is selected
            Intent fireAppIntent = new Intent(context, GetUserEmailActivity.class);
            // Recent Android versions require FLAG_IMMUTABLE or FLAG_MUTABLE on a PendingIntent;
            // with request code 0 and FLAG_UPDATE_CURRENT, a repeat reuses the same PendingIntent
            // and updates its intent.
            PendingIntent fireAppPendingIntent = PendingIntent.getActivity(context, 0, fireAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(fireAppPendingIntent);

            // Shows the notification
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Because the id -2 is fixed, a later notify with the same id replaces this
            // notification instead of adding a second one.
            notificationManager.notify(-2, builder.build());
            // The flag is written only after the notification is posted, and apply() saves it
            // asynchronously.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preferences_key_user_already_notified_for_course), true).apply();
        }
    }
}
