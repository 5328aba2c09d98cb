package com.norvera.hercule.reminders;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norvera.hercule.FloatingDialogToPostponeWorkoutActivity;
import com.norvera.hercule.R;
import com.norvera.hercule.WelcomeRunSessionActivity;

import app.repository.ScheduleRepository;
import app.repository.Session;
import app.repository.SessionExerciseDao;
import app.repository.SessionDao;

import app.util.FormatUtils;

/**
 * This class receives {@link Intent} sent by the {@link android.app.AlarmManager} to trigger a
 * reminder.
 * <p>
 * When a reminder is triggered, a {@link Notification} is created and sent, and next alarm is
 * rescheduled.
 */


public class RemindersReceiver extends BroadcastReceiver {

    private ScheduleRepository reminderStore;
    private Context context;


    /**
     * FLAG_ONE_SHOT lets the tap intent fire once. Keying it by notification id keeps different
     * sessions' intents apart.
     */
    private PendingIntent createSessionPendingIntent(long remindedSessionId, int notificationId) {
        // Launch the session on tap in the notification
        Intent runSessionIntent = new Intent(context, WelcomeRunSessionActivity.class);

        runSessionIntent.putExtra("_id", remindedSessionId);
        runSessionIntent.putExtra("notification", true);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(WelcomeRunSessionActivity.class);

        stackBuilder.addNextIntent(runSessionIntent);
        return stackBuilder.getPendingIntent(notificationId,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent createPostponePendingIntent(long remindedSessionId, int notificationId) {
        Intent postponeIntent = new Intent(context, FloatingDialogToPostponeWorkoutActivity.class);

        postponeIntent.putExtra("_id", remindedSessionId);
        postponeIntent.putExtra("notification_id", notificationId);
        postponeIntent.putExtra("notification", true);
        // CLEAR_TASK with NEW_TASK starts the postpone dialog in a fresh task, because it is
        // launched from outside any activity.
        postponeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return PendingIntent.getActivity(context, notificationId, postponeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void showNotification(Context ctx, long remindedSessionId) {
        SessionDao sessionStore = new SessionDao(ctx);
        Session session = sessionStore.getSession(remindedSessionId);

        SessionExerciseDao exerciseStore = new SessionExerciseDao(ctx);
        boolean allSetsDefined = exerciseStore.allSetsDefined(remindedSessionId);

        if (session != null) {
            if (allSetsDefined) {

                // The id is made by toIntId, as the alarm request code is, so each session keeps
                // one notification that later reminders replace.
                int notificationId = FormatUtils.toIntId(remindedSessionId);
                NotificationManager mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

                // areNotificationsEnabled exists only from API 24. On older releases the
                // notification is always attempted.
                boolean areNotificationsDeactivated = Build.VERSION.SDK_INT >= 24 && !mNM.areNotificationsEnabled();

                if (!areNotificationsDeactivated) {
                    FormatUtils.createNotificationChannel(ctx, "reminders", ctx.getString(R.string.reminders), NotificationManager.IMPORTANCE_HIGH);

                    PendingIntent pendingIntentToSession = createSessionPendingIntent(remindedSessionId, notificationId);
                    PendingIntent pendingIntentToPostpone = createPostponePendingIntent(remindedSessionId, notificationId);

                    Notification notification = new NotificationCompat.Builder(ctx, "reminders")
                            .setAutoCancel(true)
                            .setContentText(ctx.getString(R.string.is_organized_in_x, session.getName()))
                            .setContentTitle(ctx.getString(R.string.remind_a_workout))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(ctx.getString(R.string.is_organized_in_x, session.getName())))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(pendingIntentToSession) // Add pending intent to run session on click
                            .addAction(R.drawable.ic_outline_access_time_24, ctx.getString(R.string.postpone), pendingIntentToPostpone) // Add pending intent to postpone workout on click
                            .setSmallIcon(R.drawable.ic_outline_alarm_24)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .build();

                    mNM.notify(notificationId, notification);
                }
            }

            // Reschedule the alarm for the next trigger of the reminder
            RemindersManager.scheduleAlarm(ctx, remindedSessionId, RemindersManager.computeNextTrigger(reminderStore.get(remindedSessionId), null));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.reminderStore = new ScheduleRepository(this.context);

        long remindedSessionId = intent.getLongExtra("_id", -1);

        if (remindedSessionId != -1) {
            showNotification(context, remindedSessionId);

            // The session's postponed (type 1) reminders are deleted right after the next alarm is
            // scheduled; its regular reminder stays for later reschedules and a boot re-scan.
            reminderStore.deleteBySession(remindedSessionId);
        }
    }
}
