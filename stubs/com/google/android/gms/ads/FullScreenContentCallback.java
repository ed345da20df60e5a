// Stand-in for the Google Mobile Ads (AdMob) SDK: events of an ad shown full screen.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback
{
    public void onAdFailedToShowFullScreenContent(AdError adError)
    {
    }

    public void onAdShowedFullScreenContent()
    {
    }

    public void onAdDismissedFullScreenContent()
    {
    }

    public void onAdImpression()
    {
    }
}
