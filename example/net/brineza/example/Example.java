package net.brineza.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.os.Looper;

import net.brineza.helper.VPlayActivity;
import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.notification.NotificationManagerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start: runs VPlayActivity under Robolectric and does what the app's native code does,
 * creating items and calling them, and prints each native callback it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
    @Test
    public void run() throws Exception
    {
        NativeSide.reset();
        NativeSide.echo = true;
        ActivityController<VPlayActivity> controller = Robolectric.buildActivity(VPlayActivity.class).setup();

        // J1: an item gets the activity's pause and resume.
        new AbstractPluginItem(1)
        {
            @Override
            public void onPluginPause()
            {
                System.out.println("item 1: activity paused");
            }

            @Override
            public void onPluginResume()
            {
                System.out.println("item 1: activity resumed");
            }
        };
        controller.pause().resume();

        // J10: a notification due in the foreground is reported as a click; after a pause it is posted.
        NotificationManagerItem notifications = new NotificationManagerItem(10, "", "");
        NotificationManagerItem.Params params = new NotificationManagerItem.Params();
        params.id = "hello";
        params.message = "Hello";
        params.timestamp = System.currentTimeMillis();
        ShadowAlarmManager alarms = shadowOf(controller.get().getSystemService(AlarmManager.class));
        notifications.scheduleNotification(params);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        notifications.scheduleNotification(params);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("posted: " + shadowOf(controller.get().getSystemService(NotificationManager.class)).getAllNotifications().size());
    }
}
