/*
 * Embeds a Wikitude ArchitectView in the Qt activity as a plugin item, driven from native code
 * through a native reference. The constructor builds a startup configuration on the UI thread and
 * tries to create the view, asking for camera permission if it is missing; the permission result
 * callback then retries without asking again. Public setters post their work to the UI thread and
 * mostly do nothing while no view exists. m_running, together with plugin pause and resume,
 * decides when the view and the location provider run, and m_arViewRunning keeps the view's
 * onResume and onPause calls paired. Device location fixes are fed to the view and, like JSON
 * messages from the AR world's JavaScript, are reported back through static native callbacks.
 */
package net.brineza.plugins.wikitude;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.wikitude.architect.ArchitectJavaScriptInterfaceListener;
import com.wikitude.architect.ArchitectStartupConfiguration;
import com.wikitude.architect.ArchitectView;
import com.wikitude.common.camera.CameraSettings;

import java.io.IOException;

import net.brineza.helper.Utils;
import net.brineza.plugins.AbstractPluginItem;

import org.json.JSONObject;
import org.qtproject.qt5.android.QtLayout;

/**
 * Most fields are touched only inside Runnables posted to the Qt activity's UI thread; m_running
 * and m_overrideLocation are also written on the caller's thread before the post.
 */
public class WikitudeItem extends AbstractPluginItem
{
    /**
     * Request codes passed to requestPermissions; they differ so onPluginRequestPermissionsResult
     * can tell a camera request from a location request.
     */
    private static final int REQUEST_PERMISSIONS_AR = 0xABCD;
    private static final int REQUEST_PERMISSIONS_GEO = 0xABCE;

    /**
     * Params the view was added with; setViewGeometry replaces this with the view's current params
     * before editing them.
     */
    private ViewGroup.LayoutParams m_layoutParams;
    /**
     * Created together with m_arView in initArView and cleared in onPluginDestroy, so it is
     * non-null whenever the view is.
     */
    private LocationProvider m_locationProvider;
    /**
     * When true, device location updates stay off and the view gets positions only from
     * setLocation calls.
     */
    private boolean m_overrideLocation = false;
    private ArchitectView m_arView;
    /**
     * Built on the UI thread in the constructor; camera changes made before the view exists are
     * written here so onCreate picks them up.
     */
    private ArchitectStartupConfiguration m_startupConfiguration;
    /**
     * Desired state set by setRunning; plugin pause and resume act on the view only while this is
     * true.
     */
    private boolean m_running;
    /**
     * True between the view's onResume and its matching onPause, so neither is called twice in a
     * row.
     */
    private boolean m_arViewRunning;

    /**
     * The native reference goes to the base class; all Wikitude work runs later on the UI thread,
     * so the view does not exist yet when the constructor returns.
     */
    public WikitudeItem(final long nativeReference, final String licenseKey, final int cameraPosition,
                        final int cameraResolution, final int cameraFocusMode,
                        final float cameraManualFocusDistance)
    {
        super(nativeReference);

        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_startupConfiguration = new ArchitectStartupConfiguration();
                m_startupConfiguration.setLicenseKey(licenseKey);
                m_startupConfiguration.setFeatures(2);
                // Each integer is mapped through Utils.enumByOrdinal with the listed constant
                // passed as the fallback argument.
                m_startupConfiguration.setCameraPosition(
                        Utils.enumByOrdinal(CameraSettings.CameraPosition.class, cameraPosition, CameraSettings.CameraPosition.DEFAULT));
                m_startupConfiguration.setCameraResolution(Utils.enumByOrdinal(CameraSettings.CameraResolution.class, cameraResolution, CameraSettings.CameraResolution.AUTO));
                m_startupConfiguration.setCameraFocusMode(Utils.enumByOrdinal(CameraSettings.CameraFocusMode.class, cameraFocusMode, CameraSettings.CameraFocusMode.CONTINUOUS));
                m_startupConfiguration.setCameraManualFocusDistance(cameraManualFocusDistance);

                // Passing true lets a missing camera permission trigger a system request, whose
                // result comes back through onPluginRequestPermissionsResult.
                tryInitArView(true);
            }
        });
    }

    /**
     * Builds the view at once if CAMERA is granted; otherwise, on Android M or later and only when
     * requestPermissions is true, it asks for it, and in every other case it just logs.
     */
    private void tryInitArView(boolean requestPermissions)
    {
        // Guards against a second view, for example when a permission result arrives after the
        // view was already created.
        if (m_arView != null)
            return;

        String[] perms = new String[]{ Manifest.permission.CAMERA };
        if (hasPermissions(perms))
            initArView();
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestPermissions)
            Utils.getQtActivity().requestPermissions(perms, REQUEST_PERMISSIONS_AR);
        else
            log("cannot start Wikitude AR view - necessary permissions not granted!");
    }

    /**
     * Same permission flow as tryInitArView, but for ACCESS_FINE_LOCATION with its own request
     * code; it does nothing while the location is overridden.
     */
    private void tryStartLocationProvider(boolean requestPermissions)
    {
        if (m_overrideLocation)
            return;

        String[] perms = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION };
        if (hasPermissions(perms))
            m_locationProvider.onResume();
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestPermissions)
            Utils.getQtActivity().requestPermissions(perms, REQUEST_PERMISSIONS_GEO);
        else
            log("cannot start LocationProvider for AR - necessary permissions not granted!");
    }

    /**
     * Returns false at the first permission not granted to this process; an empty array yields
     * true.
     */
    private boolean hasPermissions(String[] perms)
    {
        for (String perm : perms)
            if (Utils.getQtActivity().checkPermission(perm, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    /**
     * Follows the view lifecycle order: the JavaScript listener is registered and onCreate runs
     * with the startup configuration, then the view is added to a parent, then onPostCreate runs.
     */
    private void initArView()
    {
        m_arView = new ArchitectView(Utils.getQtActivity());
        m_locationProvider = new LocationProvider(Utils.getQtActivity(), m_locationListener, m_locationErrorCallback);

        m_arView.addArchitectJavaScriptInterfaceListener(m_jsListener);
        m_arView.onCreate(m_startupConfiguration);

        // With a fragment view, the AR view fills that view's current size at its origin;
        // otherwise it goes into the activity content with zero width and height until
        // setViewGeometry sizes it.
        ViewGroup viewGroup = Utils.getFragmentView();
        if (viewGroup != null)
        {
            m_layoutParams = new QtLayout.LayoutParams(0, 0, viewGroup.getWidth(), viewGroup.getHeight());
            viewGroup.addView(m_arView, m_layoutParams);
        }
        else
        {
            m_layoutParams = new ViewGroup.MarginLayoutParams(0, 0);
            Utils.getQtActivity().addContentView(m_arView, m_layoutParams);
        }

        m_arView.onPostCreate();

        m_arView.clearCache();
    }

    /**
     * m_running is stored at once so onPluginResume and onPluginPause see it before the Runnable
     * runs; the Runnable rereads the field rather than the argument, so the latest call wins if
     * several are queued.
     */
    public void setRunning(boolean running)
    {
        m_running = running;

        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_arView != null)
                {
                    if (m_running)
                        resumeAr();
                    else
                        pauseAr();
                }
            }
        });
    }

    /**
     * Load failures are only logged, and a URL set before the view exists is dropped, not kept for
     * later.
     */
    public void setArWorldUrl(final String arWorldUrl)
    {
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                log("setArWorldUrl: " + arWorldUrl);

                if (m_arView != null)
                {
                    try
                    {
                        m_arView.load(arWorldUrl);
                    }
                    catch (IOException e)
                    {
                        log("WikitudeItem could not load AR world at URL: " + arWorldUrl);
                    }
                }
            }
        });
    }

    public void setVisible(final boolean visible)
    {
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_arView != null)
                {
                    // Hiding uses GONE rather than INVISIBLE, and nothing is changed when the
                    // visibility already matches.
                    final int newVis = visible ? View.VISIBLE : View.GONE;
                    if (newVis != m_arView.getVisibility())
                    {
                        m_arView.setVisibility(newVis);

                        // the child SurfaceViews do the actual rendering, so toggle them as well
                        for (int i = 0; i < m_arView.getChildCount(); i++)
                        {
                            final View v = m_arView.getChildAt(i);
                            if (v instanceof SurfaceView)
                                v.setVisibility(newVis);
                        }
                    }
                }
            }
        });
    }

    /**
     * Edits the view's current layout params in place: margins for MarginLayoutParams, x and y for
     * QtLayout.LayoutParams, then width and height for both. For example, (10, 20, 300, 200) on
     * the activity-content path gives leftMargin 10, topMargin 20 and a 300 by 200 size.
     */
    public void setViewGeometry(final int x, final int y, final int width, final int height)
    {
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_arView == null)
                    return;

                m_layoutParams = m_arView.getLayoutParams();

                if (m_layoutParams instanceof ViewGroup.MarginLayoutParams)
                {
                    ((ViewGroup.MarginLayoutParams) m_layoutParams).leftMargin = x;
                    ((ViewGroup.MarginLayoutParams) m_layoutParams).topMargin = y;
                }
                else if (m_layoutParams instanceof QtLayout.LayoutParams)
                {
                    ((QtLayout.LayoutParams) m_layoutParams).x = x;
                    ((QtLayout.LayoutParams) m_layoutParams).y = y;
                }

                m_layoutParams.width = width;
                m_layoutParams.height = height;

                // Makes the parent lay the view out again with the edited params.
                m_arView.requestLayout();
            }
        });
    }

    /**
     * Commands sent before the view exists are ignored.
     */
    public void callJavascript(final String cmd)
    {
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_arView != null)
                    m_arView.callJavascript(cmd);
            }
        });
    }

    /**
     * Turning the override on pauses device updates; turning it off restarts them, asking for
     * location permission if needed. Before the provider exists, only the flag changes.
     */
    public void setOverrideLocation(boolean override)
    {
        m_overrideLocation = override;
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_locationProvider != null)
                {
                    if (m_overrideLocation)
                        m_locationProvider.onPause();
                    else
                        tryStartLocationProvider(true);
                }
            }
        });
    }

    /**
     * Called from outside and by the location listener; the activity null check skips posting when
     * no Qt activity is available.
     */
    public void setLocation(final double lat, final double lng, final double altitude, final float accuracy)
    {
        log("new location:" + lat + "/" + lng + "/" + altitude + " - acc: " + accuracy);

        Activity activity = Utils.getQtActivity();

        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_arView != null)
                        m_arView.setLocation(lat, lng, altitude, accuracy);
                }
            });
        }
    }

    /**
     * Applies to the live view when there is one; otherwise it stores the values in the startup
     * configuration for a view created later.
     */
    public void setCameraSettings(final int cameraPosition, final float cameraManualFocusDistance)
    {
        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                CameraSettings.CameraPosition position = Utils.enumByOrdinal(
                        CameraSettings.CameraPosition.class,
                        cameraPosition,
                        CameraSettings.CameraPosition.DEFAULT);
                if (m_arView != null)
                {
                    m_arView.setCameraPositionSimple(position);
                    m_arView.setCameraManualFocusDistance(cameraManualFocusDistance);
                }
                else
                {
                    m_startupConfiguration.setCameraPosition(position);
                    m_startupConfiguration.setCameraManualFocusDistance(cameraManualFocusDistance);
                }
            }
        });
    }

    // =============================================================================================
    // plugin-api
    // =============================================================================================
    @Override
    public void onPluginRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Retries without requesting again, so a denial ends in a log message rather than another
        // request.
        if (requestCode == REQUEST_PERMISSIONS_AR)
            tryInitArView(false);
        else if (requestCode == REQUEST_PERMISSIONS_GEO)
            tryStartLocationProvider(false);

        // The base class still gets every permission result, including codes this item does not
        // own.
        super.onPluginRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Acts only if setRunning(true) was the last request, so a stopped item stays paused across
     * activity resume.
     */
    @Override
    public void onPluginResume()
    {
        if (m_running)
            resumeAr();
    }

    @Override
    public void onPluginPause()
    {
        if (m_running)
            pauseAr();
    }

    /**
     * The location provider is started on each resume, even when the view was already running,
     * subject to the override flag and to permission.
     */
    private void resumeAr()
    {
        if (m_arView != null)
        {
            if (!m_arViewRunning)
            {
                m_arView.onResume();
                m_arViewRunning = true;
            }

            tryStartLocationProvider(true);
        }
    }

    private void pauseAr()
    {
        if (m_arView != null)
        {
            if (m_arViewRunning)
            {
                m_arView.onPause();
                m_arViewRunning = false;
            }

            // Under override, setOverrideLocation has already paused the provider, so it is left
            // alone here.
            if (!m_overrideLocation)
                m_locationProvider.onPause();
        }
    }

    /**
     * Teardown runs in order: pause, detach from the parent, onDestroy, then drop the references
     * so later setters find null and do nothing.
     */
    @Override
    public void onPluginDestroy()
    {
        super.onPluginDestroy();

        Utils.getQtActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                pauseAr();

                if (m_arView != null)
                {
                    if (m_arView.getParent() instanceof ViewGroup)
                        ((ViewGroup) m_arView.getParent()).removeView(m_arView);
                    m_arView.onDestroy();
                    m_arView = null;
                }

                m_locationProvider = null;
            }
        });
    }

    // =============================================================================================
    // Javascript interface
    // =============================================================================================
    private final ArchitectJavaScriptInterfaceListener m_jsListener = new ArchitectJavaScriptInterfaceListener()
    {
        @Override
        public void onJSONObjectReceived(final JSONObject jsonObject)
        {
            // Forwards each JSON message as a string, together with this item's native reference.
            onJavascriptCallback(m_nativeRef, jsonObject.toString());
        }
    };

    // =============================================================================================
    // Location provider
    // =============================================================================================
    private final LocationListener m_locationListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            final double lat = location.getLatitude();
            final double lng = location.getLongitude();
            // When the fix has no altitude or accuracy, fixed fallback values are passed instead.
            final double altitude = location.hasAltitude() ? location.getAltitude() : -32768.0;
            final float accuracy = location.hasAccuracy() ? location.getAccuracy() : 1000.0F;

            // The same fix goes both to the view and to native code.
            setLocation(lat, lng, altitude, accuracy);
            WikitudeItem.onLocationChanged(m_nativeRef, lat, lng, altitude, accuracy);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final LocationProvider.ErrorCallback m_locationErrorCallback = new LocationProvider.ErrorCallback()
    {
        @Override
        public void noProvidersEnabled()
        {
            // Only logged; AR keeps running without device location.
            log("No location providers enabled - GPS location will not be available.");
        }
    };

    // =============================================================================================
    // native callbacks
    // =============================================================================================
    public static native void onJavascriptCallback(long nativeRef, String jsonData);
    /**
     * Implemented in native code; nativeRef selects the native object that receives the callback.
     */
    public static native void onLocationChanged(long nativeRef, double lat, double lon, double altitude, float accuracy);
}
