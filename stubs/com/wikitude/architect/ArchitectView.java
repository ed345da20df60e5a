// Stand-in for the Wikitude SDK's AR view: renders nothing, opens no camera, writes what it is
// told to android.util.Log. Of script it understands one statement, AR.platform.sendJSONObject({..}),
// which hands the object to the JavaScript-interface listeners as a world's script would.
package com.wikitude.architect;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.wikitude.common.camera.CameraSettings;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ArchitectView extends FrameLayout
{
    private static final String TAG = "ArchitectView";
    private static final Pattern SEND_JSON =
            Pattern.compile("\\s*AR\\.platform\\.sendJSONObject\\((.*)\\)\\s*;?\\s*", Pattern.DOTALL);

    private final List<ArchitectJavaScriptInterfaceListener> m_listeners = new ArrayList<>();

    public ArchitectView(Context context)
    {
        super(context);
        addView(new SurfaceView(context));
    }

    public void addArchitectJavaScriptInterfaceListener(ArchitectJavaScriptInterfaceListener listener)
    {
        m_listeners.add(listener);
    }

    public void onCreate(ArchitectStartupConfiguration configuration)
    {
        Log.d(TAG, "onCreate " + configuration);
    }

    public void onPostCreate()
    {
        Log.d(TAG, "onPostCreate");
    }

    public void clearCache()
    {
        Log.d(TAG, "clearCache");
    }

    public void onResume()
    {
        Log.d(TAG, "onResume");
    }

    public void onPause()
    {
        Log.d(TAG, "onPause");
    }

    public void onDestroy()
    {
        Log.d(TAG, "onDestroy");
    }

    /**
     * Needs a URL that java.net.URL can open, so a relative asset path throws
     * MalformedURLException here. The Wikitude SDK resolves such a path against the app's assets.
     */
    public void load(String url) throws IOException
    {
        new URL(url).openStream().close();
        Log.d(TAG, "load " + url);
    }

    public void callJavascript(String js)
    {
        Log.d(TAG, "callJavascript " + js);
        Matcher matcher = SEND_JSON.matcher(js);
        if (!matcher.matches())
            return;
        try
        {
            JSONObject json = new JSONObject(matcher.group(1));
            for (ArchitectJavaScriptInterfaceListener listener : m_listeners)
                listener.onJSONObjectReceived(json);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "callJavascript: " + e.getMessage());
        }
    }

    public void setLocation(double lat, double lng, double altitude, float accuracy)
    {
        Log.d(TAG, "setLocation " + lat + " " + lng + " " + altitude + " " + accuracy);
    }

    public void setCameraPositionSimple(CameraSettings.CameraPosition position)
    {
        Log.d(TAG, "setCameraPositionSimple " + position);
    }

    public void setCameraManualFocusDistance(float distance)
    {
        Log.d(TAG, "setCameraManualFocusDistance " + distance);
    }
}
