package net.brineza.plugins.admob;

import net.brineza.plugins.AbstractPluginItem;

/**
 * Base of the AdMob items: the ad settings that native code answers for m_nativeRef.
 */
public abstract class AdMobItem extends AbstractPluginItem
{
    public AdMobItem(long nativeRef)
    {
        super(nativeRef);
    }

    public static native String getAdUnitId(long id);

    public static native String[] getTestDeviceIds(long id);

    public static native boolean isChildDirectedTreatment(long id);

    public static native boolean isDesignedForFamilies(long id);
}
