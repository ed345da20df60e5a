/*
 * Robolectric tests that drive a WikitudeItem inside a VPlayActivity and check three things: what
 * ends up in the view tree, the calls that NativeSide records, and the messages logged under the
 * tag ArchitectView. Each test starts from a reset NativeSide and a freshly set-up activity, whose
 * shadowed LocationManager lets a test switch providers and inject fixes. The helpers answer the
 * permission request that follows creating an item, fetch the first child of the content frame,
 * read logged messages by tag, and push a location through the main looper so its listeners run.
 * The assertions compare whole ordered lists, so the order of calls into the item and through the
 * activity lifecycle matters.
 */
package net.brineza.wikitude;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.brineza.example.NativeSide;
import net.brineza.helper.VPlayActivity;
import net.brineza.plugins.wikitude.WikitudeItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WikitudeItemTest
{
    private ActivityController<VPlayActivity> controller;
    private VPlayActivity activity;
    /**
     * Tests switch providers on this shadow, and fix() feeds simulated locations through it.
     */
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception
    {
        // Reset first because the tests compare the complete lists returned by NativeSide.calls.
        NativeSide.reset();
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // every item is made with a resumed activity.
        controller = Robolectric.buildActivity(VPlayActivity.class).setup();
        activity = controller.get();
        locations = shadowOf(activity.getSystemService(LocationManager.class));
    }

    private void grant()
    {
        // This makes later permission checks pass; on its own it delivers no result to the
        // activity.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA, ACCESS_FINE_LOCATION);
    }

    private void answer(boolean grant)
    {
        // Granted before the callback, so a permission check made while handling it also passes.
        if (grant)
            grant();
        PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
        // The callback gets a single result, PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so
        // this only fits a request for one permission.
        activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {grant ? 0 : -1});
    }

    private View view()
    {
        // Gives null when nothing has been added, because getChildAt returns null for an index out
        // of range.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private List<String> log(String tag)
    {
        return ShadowLog.getLogsForTag(tag).stream().map(line -> line.msg).toList();
    }

    /**
     * With full false, altitude and accuracy stay unset; the third test relies on this to check
     * the defaults sent to native code.
     */
    private void fix(String provider, boolean full)
    {
        Location location = new Location(provider);
        location.setLatitude(1);
        location.setLongitude(2);
        if (full)
        {
            location.setAltitude(3);
            location.setAccuracy(4);
        }
        locations.simulateLocation(location);
        // Runs the listener callbacks queued on the main looper, so the fix has arrived before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void viewMadeOnCameraPermissionFollowsItemActivityAndLocation()
    {
        // Creating the item is enough to trigger the camera request checked on the next line; the
        // 7 comes back as the first element, a long, of every native call.
        WikitudeItem item = new WikitudeItem(7, "k", 0, 0, 0, 1f);
        assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answer(true);
        ViewGroup view = (ViewGroup) view();
        item.setRunning(true);
        String url = getClass().getResource("/robolectric.properties").toString();
        item.setArWorldUrl(url);
        item.setViewGeometry(10, 20, 300, 400);
        item.setCameraSettings(0, 2f);
        item.callJavascript("AR.platform.sendJSONObject({\"poi\":3})");
        // This fix comes before the override, so it is the only one in onLocationChanged and the
        // first setLocation in the log.
        fix(GPS_PROVIDER, true);
        item.setOverrideLocation(true);
        // With the override on, this fix reaches neither native code nor the log; only the
        // explicit setLocation below does.
        fix(GPS_PROVIDER, true);
        item.setLocation(5, 6, 7, 8f);
        // setVisible toggles this inner surface between GONE and VISIBLE, not the container.
        View surface = view.getChildAt(0);
        item.setVisible(false);
        assertEquals(View.GONE, surface.getVisibility());
        item.setVisible(true);
        assertEquals(View.VISIBLE, surface.getVisibility());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        assertEquals(List.of(10, 20, 300, 400), List.of(params.leftMargin, params.topMargin, params.width, params.height));
        // The log expects onPause, onResume, onPause, onDestroy here, so stop forwards nothing,
        // and destroy detaches the view from its parent.
        controller.pause().resume().pause().stop().destroy();
        assertNull(view.getParent());
        assertEquals(List.of(List.of(7L, "{\"poi\":3}")), NativeSide.calls("onJavascriptCallback"));
        assertEquals(List.of(List.of(7L, 1.0, 2.0, 3.0, 4f)), NativeSide.calls("onLocationChanged"));
        // The constructor's 1f shows up as focus 1.0 in onCreate. Later, setCameraSettings(0, 2f)
        // gives DEFAULT and 2.0, and the URL load and the camera calls come only after onResume.
        assertEquals(List.of("onCreate key k, features 2, DEFAULT AUTO CONTINUOUS 1.0", "onPostCreate", "clearCache",
                "onResume", "load " + url, "setCameraPositionSimple DEFAULT", "setCameraManualFocusDistance 2.0",
                "callJavascript AR.platform.sendJSONObject({\"poi\":3})", "setLocation 1.0 2.0 3.0 4.0",
                "setLocation 5.0 6.0 7.0 8.0", "onPause", "onResume", "onPause", "onDestroy"), log("ArchitectView"));
    }

    @Test
    public void noViewWithoutPermissionNoSecondAskAndEarlySettingsStartTheView()
    {
        // The settings below come before the permission is answered, yet onCreate is expected with
        // focus 2.5, not the constructor's 1f.
        WikitudeItem item = new WikitudeItem(7, "k", 9, 9, 9, 1f);
        item.setCameraSettings(0, 2.5f);
        item.setViewGeometry(1, 2, 3, 4);
        // Runs tasks already posted, so a request made from one is in place before it is answered.
        shadowOf(Looper.getMainLooper()).idle();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        answer(false);
        assertNull(view());
        // The same request object is still the last one, so a denial does not lead to a second
        // request.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        // This answers the old request again; granting it now creates the view with the early
        // settings.
        answer(true);
        assertEquals("onCreate key k, features 2, DEFAULT AUTO CONTINUOUS 2.5", log("ArchitectView").get(0));
        // Geometry set after creation goes to the existing view's layout params.
        item.setViewGeometry(10, 20, 300, 200);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view().getLayoutParams();
        assertEquals(List.of(10, 20, 300, 200), List.of(params.leftMargin, params.topMargin, params.width, params.height));
    }

    @Test
    public void noProviderIsOnlyLoggedAndAFixWithoutAltitudeOrAccuracyGoesNativeAsDefaults()
    {
        // The permissions are granted up front, so this test answers no request.
        grant();
        locations.setProviderEnabled(GPS_PROVIDER, false);
        locations.setProviderEnabled(NETWORK_PROVIDER, false);
        WikitudeItem item = new WikitudeItem(7, "k", 0, 0, 0, 0f);
        item.setRunning(true);
        assertTrue(log("WikitudeItem").contains("No location providers enabled - GPS location will not be available."));
        locations.setProviderEnabled(NETWORK_PROVIDER, true);
        // A pause and resume gives the item a chance to find the now-enabled network provider,
        // which delivers the fix below.
        controller.pause().resume();
        fix(NETWORK_PROVIDER, false);
        // Latitude 1 and longitude 2 arrive as doubles; the missing altitude and accuracy arrive
        // as -32768.0 and 1000f.
        assertEquals(List.of(List.of(7L, 1.0, 2.0, -32768.0, 1000f)), NativeSide.calls("onLocationChanged"));
    }
}
