package net.brineza.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import net.brineza.helper.VPlayActivity;
import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.wikitude.WikitudeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

        // J11: the Wikitude AR view, made once the camera permission is granted, sends JSON back and gets a fix.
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
}
