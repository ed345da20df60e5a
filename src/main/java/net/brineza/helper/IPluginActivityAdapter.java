package net.brineza.helper;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the events of the app's activity once it is registered with
 * VPlayHelper.addPluginActivityListener. Every method does nothing until a subclass overrides it.
 */
public abstract class IPluginActivityAdapter
{
    public void onPluginCreate(Bundle savedInstanceState)
    {
    }

    public void onPluginStart()
    {
    }

    public void onPluginResume()
    {
    }

    public void onPluginPause()
    {
    }

    public void onPluginStop()
    {
    }

    public void onPluginDestroy()
    {
    }

    /**
     * Returns true when the back press is consumed, so the activity's default handling is skipped.
     */
    public boolean onPluginBackPressed()
    {
        return false;
    }

    public void onPluginActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    public void onSaveInstanceState(Bundle outState)
    {
    }

    public void onPluginNewIntent(Intent intent)
    {
    }

    public void onPluginRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
    }

    /**
     * Unregisters this listener; it gets no later activity event.
     */
    public void removeSelf()
    {
        VPlayHelper.getInstance().removePluginActivityListener(this);
    }
}
