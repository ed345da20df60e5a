// Stand-in for the Google Mobile Ads (AdMob) SDK: an interstitial that loads on a later pass of the main looper (a
// LoadAdError for an empty ad unit id) and is closed on a later pass after it is shown, no network.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd
{
    private FullScreenContentCallback m_callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback)
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (adUnitId == null || adUnitId.isEmpty())
                callback.onAdFailedToLoad(new LoadAdError("No ad unit id"));
            else
                callback.onAdLoaded(new InterstitialAd());
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback)
    {
        m_callback = callback;
    }

    public void show(Activity activity)
    {
        m_callback.onAdShowedFullScreenContent();
        new Handler(Looper.getMainLooper()).post(m_callback::onAdDismissedFullScreenContent);
    }
}
