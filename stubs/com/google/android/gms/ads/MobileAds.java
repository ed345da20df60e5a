// Stand-in for the Google Mobile Ads (AdMob) SDK: the process-wide settings; the stand-in keeps none.
package com.google.android.gms.ads;

public class MobileAds
{
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration)
    {
    }
}
