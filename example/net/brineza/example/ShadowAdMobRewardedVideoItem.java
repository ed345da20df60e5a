/*
 * Stands in for the native callbacks of AdMobRewardedVideoItem. Each one is recorded in NativeSide
 * under its own name with its arguments, so the order of received, opened, started, rewarded and
 * closed can be read back with NativeSide.calls or names.
 */
package net.brineza.example;

import net.brineza.plugins.admob.AdMobRewardedVideoItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdMobRewardedVideoItem.class)
public class ShadowAdMobRewardedVideoItem
{
    @Implementation
    public static void rewardedVideoReceived(long ref) { NativeSide.record("rewardedVideoReceived", ref); }
    @Implementation
    public static void rewardedVideoLeftApplication(long ref) { NativeSide.record("rewardedVideoLeftApplication", ref); }
    @Implementation
    public static void rewardedVideoFailedToReceive(long ref) { NativeSide.record("rewardedVideoFailedToReceive", ref); }
    @Implementation
    public static void rewardedVideoOpened(long ref) { NativeSide.record("rewardedVideoOpened", ref); }
    @Implementation
    public static void rewardedVideoStarted(long ref) { NativeSide.record("rewardedVideoStarted", ref); }
    @Implementation
    public static void rewardedVideoClosed(long ref) { NativeSide.record("rewardedVideoClosed", ref); }
    /**
     * Only this callback carries more than the reference. Amount and currency are recorded after
     * it, so calls("rewardedVideoRewarded") yields lists of [ref, amount, currency].
     */
    @Implementation
    public static void rewardedVideoRewarded(long ref, int amount, String currency) { NativeSide.record("rewardedVideoRewarded", ref, amount, currency); }
}
