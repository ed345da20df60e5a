// Stand-in for the Google Mobile Ads (AdMob) SDK: a rewarded ad that loads on a later pass of the main looper (a
// LoadAdError for an empty ad unit id); once shown, it grants 10 "coins" and is closed on a later pass, no network.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd
{
    private FullScreenContentCallback m_callback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback)
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (adUnitId == null || adUnitId.isEmpty())
                callback.onAdFailedToLoad(new LoadAdError("No ad unit id"));
            else
                callback.onAdLoaded(new RewardedAd());
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback)
    {
        m_callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener)
    {
        m_callback.onAdShowedFullScreenContent();
        new Handler(Looper.getMainLooper()).post(() ->
        {
            listener.onUserEarnedReward(new RewardItem("coins", 10));
            m_callback.onAdDismissedFullScreenContent();
        });
    }
}
