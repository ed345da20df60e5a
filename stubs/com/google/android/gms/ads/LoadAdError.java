// Stand-in for the Google Mobile Ads (AdMob) SDK: an ad that failed to load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError
{
    public LoadAdError(String message)
    {
        super(message);
    }
}
