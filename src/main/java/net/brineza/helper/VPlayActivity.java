/*
 * Hands each lifecycle event of the app's activity to VPlayHelper, which passes it to every
 * registered plug-in listener; this covers the back press, activity results, new intents,
 * permission results and saved state. Apart from onBackPressed, each override first runs the
 * framework's own handling and then notifies the listeners. onCreate also publishes the activity
 * through Utils before anything else.
 */
package net.brineza.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's activity. It is the activity that Utils.getQtActivity() returns and hands each of its
 * events to the plug-ins through VPlayHelper.
 */
public class VPlayActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // This is set before super.onCreate so that code reached during creation, and every
        // listener notified at the end, already finds this activity through Utils.getQtActivity.
        Utils.s_qtActivity = this;
        super.onCreate(savedInstanceState);
        // Only listeners registered before the activity is created get onPluginCreate; items made
        // later miss it.
        VPlayHelper.getInstance().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        // The superclass call comes first because Android requires it in each lifecycle method,
        // and listeners then see an activity that has already started.
        super.onStart();
        VPlayHelper.getInstance().onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        VPlayHelper.getInstance().onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        VPlayHelper.getInstance().onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        VPlayHelper.getInstance().onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        VPlayHelper.getInstance().onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // The framework's back handling, which finishes the activity, runs only when no listener
        // consumed the press.
        if (!VPlayHelper.getInstance().onBackPressed())
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every listener gets every result, whichever one started the request, so each must check
        // requestCode itself.
        VPlayHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        VPlayHelper.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        VPlayHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // outState already holds the framework's saved state by the time listeners add to it.
        super.onSaveInstanceState(outState);
        VPlayHelper.getInstance().onSaveInstanceState(outState);
    }
}
