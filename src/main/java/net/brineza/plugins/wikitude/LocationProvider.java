/*
 * Wraps LocationManager for a caller that drives it from its own resume and pause. onResume
 * subscribes the listener to each of the GPS and network providers that is enabled at that moment,
 * asking for fixes at most once a second with no minimum distance. onPause unsubscribes it from
 * both. If neither provider is enabled, the error callback is told once per onResume.
 */
package net.brineza.plugins.wikitude;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * While resumed, hands the fixes of each enabled location provider (GPS and network) to the
 * listener. With none enabled it tells the error callback.
 */
public class LocationProvider
{
    public interface ErrorCallback
    {
        void noProvidersEnabled();
    }

    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 0;

    private final LocationManager m_locationManager;
    private final LocationListener m_listener;
    private final ErrorCallback m_errorCallback;

    public LocationProvider(Context context, LocationListener listener, ErrorCallback errorCallback)
    {
        m_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        m_listener = listener;
        m_errorCallback = errorCallback;
    }

    public void onResume()
    {
        // This tracks whether any provider was requested, so the error fires only when both are
        // off.
        boolean enabled = false;
        for (String provider : new String[]{ LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
        {
            if (m_locationManager.isProviderEnabled(provider))
            {
                m_locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, m_listener);
                enabled = true;
            }
        }

        if (!enabled)
            m_errorCallback.noProvidersEnabled();
    }

    public void onPause()
    {
        // One call removes the listener from every provider it was requested on, whether that is
        // one provider or two.
        m_locationManager.removeUpdates(m_listener);
    }
}
