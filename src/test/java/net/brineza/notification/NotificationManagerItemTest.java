/*
 * Tests NotificationManagerItem scheduling through AlarmManager. When an alarm fires in the
 * background a notification is posted; in the foreground it is reported to native as a click. The
 * tests also cover cancelling, launching from a tapped notification, and channel defaults. Pending
 * ids are read back from the shared preference "alarm_ids".
 */
package net.brineza.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import net.brineza.example.NativeSide;
import net.brineza.helper.VPlayActivity;
import net.brineza.plugins.Utils;
import net.brineza.plugins.notification.NotificationManagerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerItemTest
{
    private ActivityController<VPlayActivity> c;
    /**
     * The shadow alarm manager lets tests inspect scheduled alarms and fire them directly.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void start() throws Exception
    {
        NativeSide.reset();
        c = Robolectric.buildActivity(VPlayActivity.class).setup();
        alarms = shadowOf(c.get().getSystemService(AlarmManager.class));
    }

    private void schedule(NotificationManagerItem item, String id, long at)
    {
        NotificationManagerItem.Params p = new NotificationManagerItem.Params();
        p.id = id;
        p.message = "msg " + id;
        p.number = 3;
        p.timestamp = at;
        // The message becomes the notification text, 3 the badge number, and the timestamp the RTC
        // trigger time in ms.
        item.scheduleNotification(p);
    }

    private void fire()
    {
        // Fires the earliest scheduled alarm, then idles so that its delivery runs.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager nm()
    {
        return c.get().getSystemService(NotificationManager.class);
    }

    private List<Notification> posted()
    {
        return shadowOf(nm()).getAllNotifications();
    }

    private String pending()
    {
        return Utils.getSharedPreferences(c.get()).getString("alarm_ids", "");
    }

    @Test
    public void anAlarmFiredInTheBackgroundPostsTheNotification()
    {
        schedule(new NotificationManagerItem(1, "ch", "Chan"), "a", 5000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(5000, alarm.getTriggerAtMs());
        assertEquals("a", pending());
        // A paused activity counts as background, so firing posts a notification instead of
        // reporting a click.
        c.pause();
        fire();
        Notification n = posted().get(0);
        assertEquals("msg a", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, n.number);
        assertEquals("Chan", nm().getNotificationChannel("ch").getName());
        assertEquals(net.brineza.plugins.notification.R.drawable.icon, n.getSmallIcon().getResId());
        // Firing removes the id from the pending list, and nothing is sent to native.
        assertEquals("", pending());
        assertEquals(List.of(), NativeSide.calls);
    }

    @Test
    public void anAlarmFiredInTheForegroundIsReportedAsAClick()
    {
        schedule(new NotificationManagerItem(1, "ch", "Chan"), "a", 0);
        // A resumed activity counts as foreground: the fire is reported as a click for item 1 with
        // id "a", and nothing is posted.
        c.pause().resume();
        fire();
        assertEquals(List.of(List.of(1L, "a")), NativeSide.calls("onNotificationClicked"));
        assertEquals(List.of(), posted());
    }

    @Test
    public void cancelOneAndCancelAllAfterARestartLeaveNoAlarmNorPendingId()
    {
        NotificationManagerItem item = new NotificationManagerItem(1, "ch", "Chan");
        schedule(item, "a", 1000);
        schedule(item, "b", 2000);
        schedule(item, "c", 3000);
        // Cancelling "b" leaves the alarms for "a" and "c", so the earliest remaining alarm is at
        // 1000.
        item.cancelNotification("b");
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(1000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // A new item with id 2 cancels all three, since it reads them from the stored ids; the
        // alarms and the pending list end up empty.
        new NotificationManagerItem(2, "ch", "Chan").cancelAllNotifications();
        assertEquals(List.of(), alarms.getScheduledAlarms());
        assertEquals("", pending());
    }

    @Test
    public void aClickedNotificationLaunchesOrReachesTheActivityAndIsReported() throws Exception
    {
        schedule(new NotificationManagerItem(1, "ch", "Chan"), "a", 0);
        c.pause();
        fire();
        Intent click = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        assertEquals(VPlayActivity.class.getName(), click.getComponent().getClassName());
        NativeSide.reset();
        // The launch intent and the same intent delivered again through newIntent are each
        // reported once, both to item 2, even though item 2 is created after the activity was set
        // up.
        c = Robolectric.buildActivity(VPlayActivity.class, click).setup();
        new NotificationManagerItem(2, "ch", "Chan");
        c.newIntent(click);
        assertEquals(List.of(List.of(2L, "a"), List.of(2L, "a")), NativeSide.calls("onNotificationClicked"));
    }

    @Test
    public void emptyChannelIdAndNameFallBackToThePackageAndTheStringResource()
    {
        // An empty channel id and a null name fall back to the package name plus ".notifications"
        // and to "Notifications".
        schedule(new NotificationManagerItem(1, "", null), "a", 0);
        c.pause();
        fire();
        String id = c.get().getPackageName() + ".notifications";
        assertEquals(id, posted().get(0).getChannelId());
        assertEquals("Notifications", nm().getNotificationChannel(id).getName());
    }
}
