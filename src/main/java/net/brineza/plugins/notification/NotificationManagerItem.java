/*
 * Schedules local notifications through AlarmManager and reports notification taps to native code.
 * scheduleNotification builds the notification up front, packs it into a broadcast intent and sets
 * an alarm. When the alarm fires, Receiver either reports the id as a click or posts the stored
 * notification. Tapping a posted notification relaunches the app with the id in its intent, which
 * the constructor or onPluginNewIntent passes on. Pending ids are kept as one separated string in
 * shared preferences so cancelAllNotifications can rebuild each alarm's PendingIntent from its id.
 */
package net.brineza.plugins.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.brineza.helper.VPlayActivity;
import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.Utils;

public class NotificationManagerItem extends AbstractPluginItem {

    private static final String EXTRA_ID = "notification_id";
    private static final String EXTRA_NOTIFICATION = "params";
    private static final String EXTRA_CHANNEL_NAME = "channel_name";
    private static final String EXTRA_REQUEST_CODE = "request_code";
    /**
     * Low bit of each request code: 0 marks the alarm broadcast, 1 the tap intent, so the two
     * PendingIntents for one id never share a request code.
     */
    private static final int REQUEST_CODE_ALARM = 0;
    private static final int REQUEST_CODE_NOTIFICATION = 1;

    public static final String BROADCAST_ACTION = ".notification.BROADCAST";

    private static final String PREF_ALARM_IDS = "alarm_ids";
    private static final String PREF_ALARM_IDS_SEPARATOR = ";";

    /**
     * Static so Receiver, which the system creates on its own, can reach the live item and its
     * foreground flag; set by the most recent constructor.
     */
    private static NotificationManagerItem instance;
    private static String channelId;
    private static String channelName;

    private boolean inForeground;

    public NotificationManagerItem(long nativeReference, String channelId, String channelName) {
        super(nativeReference);
        Context context = Utils.getVPlayActivity().getApplicationContext();
        // Null or empty arguments fall back to the package name plus ".notifications" and a string
        // resource for the name.
        if (channelId == null || channelId.equals(""))
            NotificationManagerItem.channelId = context.getPackageName() + ".notifications";
        else
            NotificationManagerItem.channelId = channelId;
        if (channelName == null || channelName.equals(""))
            NotificationManagerItem.channelName = context.getString(R.string.notification_channel_name);
        else
            NotificationManagerItem.channelName = channelName;
        instance = this;
        inForeground = true;
        //checking intent if activity was created by clicking on notification
        Intent intent = Utils.getVPlayActivity() == null ? null : Utils.getVPlayActivity().getIntent();
        // Covers a cold start: if tapping a notification launched the app, the launching intent
        // carries the id and the click is reported at once.
        checkNotificationIntent(intent);
    }

    @Override
    public void onPluginNewIntent(Intent intent) {
        super.onPluginNewIntent(intent);
        checkNotificationIntent(intent);
    }

    private void checkNotificationIntent(Intent intent) {
        if ((intent != null) && (intent.hasExtra(EXTRA_ID))) {
            log("has extra = " + intent.hasExtra(EXTRA_ID));
            onNotificationClicked(m_nativeRef, intent.getStringExtra(EXTRA_ID));
        }
    }

    public void scheduleNotification(Params params) {
        VPlayActivity activity = Utils.getVPlayActivity();

        AlarmManager alarmManager = getAlarmManager(activity);
        // REORDER_TO_FRONT brings an existing activity forward, so a running activity receives the
        // id through onPluginNewIntent.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .putExtra(EXTRA_ID, params.id)
                .putExtra(EXTRA_REQUEST_CODE, REQUEST_CODE_NOTIFICATION);
        // FLAG_UPDATE_CURRENT makes rescheduling the same id replace the extras of the earlier tap
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, requestCodeNotification(params.id), launch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Built now and parcelled into the broadcast, so the receiver can show it later without
        // the plugin.
        Notification notification = new NotificationCompat.Builder(activity)
                .setContentText(params.message)
                .setContentTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setSmallIcon(activity.getApplicationInfo().icon)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setNumber(params.number)
                .setChannelId(channelId)
                .build();

        Intent broadcastIntent = getBroadcastIntent()
                .putExtra(EXTRA_ID, params.id)
                .putExtra(EXTRA_NOTIFICATION, notification)
                .putExtra(EXTRA_CHANNEL_NAME, channelName)
                .putExtra(EXTRA_REQUEST_CODE, REQUEST_CODE_ALARM);
        // Example: an id whose hashCode is 5 gets alarm request code 10 and tap request code 11.
        // The shift drops the hash's top bit, so ids whose hashes differ only there share both
        // codes.
        PendingIntent pendingBroadcast = getPendingBroadcast(activity, broadcastIntent, requestCodeAlarm(notificationId(params.id)));

        // RTC takes wall-clock milliseconds since the epoch and does not wake a sleeping device;
        // the default timestamp of 0 is already past, so the alarm fires at once.
        alarmManager.set(AlarmManager.RTC, params.timestamp, pendingBroadcast);
        // Recorded for cancelAllNotifications; removed again by postNotification or
        // cancelNotification.
        addAlarmId(activity, params.id);
    }

    public void cancelNotification(String id) {
        VPlayActivity activity = Utils.getVPlayActivity();
        int notificationId = notificationId(id);
        getNotificationManager(activity).cancel(notificationId);
        int requestCodeAlarm = requestCodeAlarm(notificationId);
        // This intent has no extras; PendingIntent matching ignores extras, so action, component
        // and request code alone find the scheduled alarm.
        getAlarmManager(activity).cancel(getPendingBroadcast(activity, getBroadcastIntent(), requestCodeAlarm));
        removeAlarmId(activity, id);
    }

    public void cancelAllNotifications() {
        VPlayActivity activity = Utils.getVPlayActivity();
        getNotificationManager(activity).cancelAll();
        Set<String> ids = getAlarmIds(activity);
        for (String id : ids) {
            // Each alarm is rebuilt from its stored id, since AlarmManager cannot list pending
            // alarms.
            getAlarmManager(activity).cancel(getPendingBroadcast(activity, getBroadcastIntent(), requestCodeAlarm(notificationId(id))));
        }
        setAlarmIds(activity, null);
    }

    private static void postNotification(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra(EXTRA_NOTIFICATION);
        String id = intent.getStringExtra(EXTRA_ID);
        // The id leaves the stored set even when the notification extra is missing.
        removeAlarmId(context, id);
        if (notification != null) {
            NotificationManager notificationManager = getNotificationManager(context);
            // Channels exist only from Android O; one is created on each post with the
            // notification's own channel id and the name carried in the broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(notification.getChannelId(),
                        intent.getStringExtra(EXTRA_CHANNEL_NAME), NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(notificationId(id), notification);
        }
    }

    private static int requestCodeAlarm(int notificationId) {
        return (notificationId << 1) | REQUEST_CODE_ALARM;
    }

    private static int requestCodeNotification(String id) {
        return (notificationId(id) << 1) | REQUEST_CODE_NOTIFICATION;
    }

    /**
     * String.hashCode is fixed by the language, so an id keeps the same notification id and
     * request codes across app restarts.
     */
    private static int notificationId(String id) {
        return id.hashCode();
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private Intent getBroadcastIntent() {
        Context context = Utils.getVPlayActivity().getApplicationContext();
        return new Intent(context.getPackageName() + BROADCAST_ACTION)
                .setComponent(new ComponentName(context, Receiver.class));
    }

    private PendingIntent getPendingBroadcast(Context context, Intent intent, int requestCode) {
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void addAlarmId(Context context, String id) {
        Set<String> alarmIds = getAlarmIds(context);
        alarmIds.add(id);
        setAlarmIds(context, alarmIds);
    }

    private static void removeAlarmId(Context context, String id) {
        Set<String> alarmIds = getAlarmIds(context);
        alarmIds.remove(id);
        setAlarmIds(context, alarmIds);
    }

    private static void setAlarmIds(Context context, Set<String> ids) {
        Utils.getSharedPreferences(context)
                .edit().putString(PREF_ALARM_IDS, Utils.join(ids, PREF_ALARM_IDS_SEPARATOR))
                .commit();
    }

    private static Set<String> getAlarmIds(Context context) {
        String alarmIdsString = Utils.getSharedPreferences(context).getString(PREF_ALARM_IDS, "");
        if (alarmIdsString == null || alarmIdsString.length() == 0)
            return new HashSet<>();
        // Example: the stored string "a;b" becomes {a, b}; an id containing ";" is read back as
        // separate pieces.
        String[] alarmIdsArray = alarmIdsString.split(PREF_ALARM_IDS_SEPARATOR);
        return new HashSet<>(Arrays.asList(alarmIdsArray));
    }

    @Override
    public void onPluginResume() {
        inForeground = true;
    }

    @Override
    public void onPluginPause() {
        inForeground = false;
    }

    public static class Params {
        public String id;
        public String message;
        public long timestamp = 0;
        public int number = 0;
    }

    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0, which equals REQUEST_CODE_ALARM, so such an intent is
            // handled as an alarm.
            int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
            if (requestCode == REQUEST_CODE_ALARM) {
                // While the app is in the foreground, the alarm is reported as a click and no
                // notification is shown. inForeground is cleared on pause and set again on resume.
                if (instance != null && instance.inForeground) {
                    String id = intent.getStringExtra(EXTRA_ID);
                    onNotificationClicked(instance.m_nativeRef, id);
                } else {
                    postNotification(context, intent);
                }
            }
        }
    }

    /**
     * Implemented in native code; receives the plugin's native reference and the tapped
     * notification's id.
     */
    private static native void onNotificationClicked(long pluginRef, String id);
}
