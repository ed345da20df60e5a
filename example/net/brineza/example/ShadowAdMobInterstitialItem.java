/*
 * Replaces the native callbacks of AdMobInterstitialItem under Robolectric. Each call is recorded
 * in NativeSide with its name and native reference instead of reaching native code, and none of
 * them returns a value.
 */
package net.brineza.example;

import net.brineza.plugins.admob.AdMobInterstitialItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdMobInterstitialItem.class)
public class ShadowAdMobInterstitialItem
{
    /**
     * Robolectric routes a call here only if the name and parameter list match the native method
     * exactly, so a changed signature would stop the call from being recorded.
     */
    @Implementation
    public static void interstitialReceived(long ref) { NativeSide.record("interstitialReceived", ref); }
    @Implementation
    public static void interstitialLeftApplication(long ref) { NativeSide.record("interstitialLeftApplication", ref); }
    @Implementation
    public static void interstitialFailedToReceive(long ref) { NativeSide.record("interstitialFailedToReceive", ref); }
    @Implementation
    public static void interstitialOpened(long ref) { NativeSide.record("interstitialOpened", ref); }
    @Implementation
    public static void interstitialClosed(long ref) { NativeSide.record("interstitialClosed", ref); }
}
