/*
 * Answers the settings that AdMob items ask native code for. Each call is recorded in NativeSide
 * and returns the value set with NativeSide.answer for that name and reference, or a default when
 * none was set.
 */
package net.brineza.example;

import net.brineza.plugins.admob.AdMobItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdMobItem.class)
public class ShadowAdMobItem
{
    /**
     * With no answer set, the ad unit id is null; the example sets one for each reference, so
     * reference 2 gets interstitial-unit.
     */
    @Implementation
    public static String getAdUnitId(long ref) { NativeSide.record("getAdUnitId", ref); return NativeSide.answerFor("getAdUnitId", ref, null); }
    /**
     * The other defaults are no test devices and false for both family flags.
     */
    @Implementation
    public static String[] getTestDeviceIds(long ref) { NativeSide.record("getTestDeviceIds", ref); return NativeSide.answerFor("getTestDeviceIds", ref, new String[0]); }
    @Implementation
    public static boolean isChildDirectedTreatment(long ref) { NativeSide.record("isChildDirectedTreatment", ref); return NativeSide.answerFor("isChildDirectedTreatment", ref, false); }
    @Implementation
    public static boolean isDesignedForFamilies(long ref) { NativeSide.record("isDesignedForFamilies", ref); return NativeSide.answerFor("isDesignedForFamilies", ref, false); }
}
