// Stand-in for the Google Mobile Ads (AdMob) SDK: the settings of the requests, no network.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration
{
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    public static class Builder
    {
        public Builder setTestDeviceIds(List<String> testDeviceIds)
        {
            return this;
        }

        public Builder setTagForChildDirectedTreatment(int tag)
        {
            return this;
        }

        public RequestConfiguration build()
        {
            return new RequestConfiguration();
        }
    }
}
