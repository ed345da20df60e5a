// Stand-in for the Google Mobile Ads (AdMob) SDK: an error of an ad.
package com.google.android.gms.ads;

public class AdError
{
    private final String m_message;

    public AdError(String message)
    {
        m_message = message;
    }

    @Override
    public String toString()
    {
        return m_message;
    }
}
