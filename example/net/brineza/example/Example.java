package net.brineza.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import net.brineza.helper.VPlayActivity;
import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.admob.AdMobInterstitialItem;
import net.brineza.plugins.admob.AdMobRewardedVideoItem;
import net.brineza.plugins.chartboost.ChartboostItem;
import net.brineza.plugins.firebase.FirebaseAuthItem;
import net.brineza.plugins.firebase.FirebaseConfigItem;
import net.brineza.plugins.firebase.FirebaseDatabaseItem;
import net.brineza.plugins.firebase.FirebaseStorageItem;
import net.brineza.plugins.flurry.FlurryItem;
import net.brineza.plugins.notification.NotificationManagerItem;
import net.brineza.plugins.wikitude.WikitudeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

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

        // An item gets the activity's pause and resume.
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

        // An interstitial and a rewarded video are loaded, shown and closed by the user.
        NativeSide.answer("getAdUnitId", 2, "interstitial-unit");
        NativeSide.answer("getAdUnitId", 3, "rewarded-unit");
        AdMobInterstitialItem interstitial = new AdMobInterstitialItem(2);
        AdMobRewardedVideoItem rewarded = new AdMobRewardedVideoItem(3);
        interstitial.loadInterstitial();
        rewarded.loadRewardedVideo();
        shadowOf(Looper.getMainLooper()).idle();
        interstitial.showInterstitialIfLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        rewarded.showRewardedVideoIfLoaded();
        shadowOf(Looper.getMainLooper()).idle();

        // Chartboost caches an interstitial and a rewarded video, shows each, a back press closes it.
        ChartboostItem chartboost = new ChartboostItem(4);
        chartboost.componentComplete("app-id", "app-signature");
        chartboost.cacheInterstitial("Default");
        chartboost.cacheRewardedVideo("Default");
        shadowOf(Looper.getMainLooper()).idle();
        chartboost.showInterstitial("Default");
        controller.get().onBackPressed();
        chartboost.showRewardedVideo("Default");
        controller.get().onBackPressed();

        // A Firebase app; its auth item registers, logs out (private: by reflection) and logs in with Google.
        FirebaseConfigItem.initialize("api-key", "1:1:android:1", "https://example.firebaseio.com", "1", "example", "example.appspot.com", "example");
        FirebaseAuthItem auth = new FirebaseAuthItem(5, "example");
        auth.registerUser("ada@example.com", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        call(auth, "logoutUser");
        auth.loginUserWithGoogle("client-id");
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("idToken", "google-id-token"));
        shadowOf(Looper.getMainLooper()).idle();

        // The realtime database (package-private calls, made as native code makes them): a write, a read, user data.
        FirebaseDatabaseItem database = new FirebaseDatabaseItem(7, false, "example");
        call(database, "setValue", "scores/ada", 42, 71L);
        call(database, "setUserValue", "name", "Ada", 72L);
        shadowOf(Looper.getMainLooper()).idle();
        call(database, "getValue", "scores", null, true, 73L);
        call(database, "getValue", "name", null, false, 74L);
        shadowOf(Looper.getMainLooper()).idle();

        // Upload bytes to Firebase Storage; progress, then the download URL.
        new FirebaseStorageItem(8, "example").uploadFile(81, "hello storage".getBytes(), "dir/hello.txt");
        shadowOf(Looper.getMainLooper()).idle();

        // Flurry analytics; the SDK stand-in's log shows what reaches it.
        FlurryItem flurry = new FlurryItem(9, "FLURRY_KEY", true, Log.INFO, true);
        controller.pause().resume();
        flurry.logEvent("level_start", "level", "1");
        flurry.logTimedEvent("play");
        SystemClock.sleep(1500);
        flurry.endTimedEvent("play");
        flurry.setUserId("player1");
        controller.pause().resume();
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("FlurryAgent"))
            System.out.println("flurry: " + line.msg);

        // A notification due in the foreground is reported as a click; after a pause it is posted.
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

        // The Wikitude AR view, made once the camera permission is granted, sends JSON back and gets a fix.
        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        WikitudeItem ar = new WikitudeItem(11, "license", 0, 0, 0, 0f);
        ar.setRunning(true);
        ar.callJavascript("AR.platform.sendJSONObject({\"poi\":\"tapped\"})");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.07);
        fix.setLongitude(15.44);
        shadowOf(controller.get().getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls an item's method that native code reaches whatever its access, as JNI does. */
    private static void call(Object item, String name, Object... args) throws Exception
    {
        for (Method method : item.getClass().getDeclaredMethods())
        {
            if (method.getName().equals(name) && method.getParameterCount() == args.length)
            {
                method.setAccessible(true);
                method.invoke(item, args);
            }
        }
    }
}
