/*
 * Records the two native callbacks of WikitudeItem in NativeSide: JSON sent from the AR view's
 * JavaScript, and each location fix.
 */
package net.brineza.example;

import net.brineza.plugins.wikitude.WikitudeItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WikitudeItem.class)
public class ShadowWikitudeItem
{
    @Implementation
    public static void onJavascriptCallback(long nativeRef, String jsonData) { NativeSide.record("onJavascriptCallback", nativeRef, jsonData); }
    /**
     * Latitude, longitude, altitude and accuracy are recorded in that order, after the reference.
     */
    @Implementation
    public static void onLocationChanged(long nativeRef, double lat, double lon, double altitude, float accuracy) { NativeSide.record("onLocationChanged", nativeRef, lat, lon, altitude, accuracy); }
}
