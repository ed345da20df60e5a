/*
 * Records the four native callbacks of ChartboostItem in NativeSide, each with the data id, the
 * callback name and the location, such as "Default" in the example.
 */
package net.brineza.example;

import net.brineza.plugins.chartboost.ChartboostItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ChartboostItem.class)
public class ShadowChartboostItem
{
    @Implementation
    public static void nativeCallback(long dataId, String callbackName, String location) { NativeSide.record("nativeCallback", dataId, callbackName, location); }
    /**
     * This is the one callback with a result. It returns true unless NativeSide.answer set another
     * value for nativeBoolCallback and this data id, so by default every question the item puts to
     * native code is answered yes.
     */
    @Implementation
    public static boolean nativeBoolCallback(long dataId, String callbackName, String location) { NativeSide.record("nativeBoolCallback", dataId, callbackName, location); return NativeSide.answerFor("nativeBoolCallback", dataId, true); }
    @Implementation
    public static void nativeIntCallback(long dataId, String callbackName, String location, int param) { NativeSide.record("nativeIntCallback", dataId, callbackName, location, param); }
    /**
     * The error text is recorded last, after the callback name and the location.
     */
    @Implementation
    public static void nativeErrorCallback(long dataId, String callbackName, String location, String error) { NativeSide.record("nativeErrorCallback", dataId, callbackName, location, error); }
}
