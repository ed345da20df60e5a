/*
 * Keeps one process-wide list of plug-in listeners and hands each activity event to them in
 * registration order. Items add themselves when constructed and leave through removeSelf. The list
 * is copy-on-write, so each event iterates a snapshot: a listener added or removed during an event
 * does not change who receives that event, and no ConcurrentModificationException arises. The
 * event methods are package-private, so only code in this package, such as VPlayActivity, can call
 * them.
 */
package net.brineza.helper;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every event of VPlayActivity on to the registered plug-in listeners. The list may change
 * while an event is handed on (a listener may remove itself).
 */
public class VPlayHelper
{
    /**
     * It is created eagerly with the class, so getInstance never returns null and every caller
     * shares the same list.
     */
    private static final VPlayHelper s_instance = new VPlayHelper();

    /**
     * Registration order is delivery order, and a listener added twice gets each event twice.
     */
    private final List<IPluginActivityAdapter> m_listeners = new CopyOnWriteArrayList<>();

    public static VPlayHelper getInstance()
    {
        return s_instance;
    }

    public void addPluginActivityListener(IPluginActivityAdapter listener)
    {
        m_listeners.add(listener);
    }

    public void removePluginActivityListener(IPluginActivityAdapter listener)
    {
        // Only the first matching entry is removed; removing a listener that was never registered
        // does nothing.
        m_listeners.remove(listener);
    }

    void onCreate(Bundle savedInstanceState)
    {
        for (IPluginActivityAdapter listener : m_listeners)
            listener.onPluginCreate(savedInstanceState);
    }

    void onStart()
    {
        for (IPluginActivityAdapter listener : m_listeners)
            listener.onPluginStart();
    }

    void onResume()
    {
        for (IPluginActivityAdapter listener : m_listeners)
            listener.onPluginResume();
    }

    void onPause()
    {
        for (IPluginActivityAdapter listener : m_listeners)
            listener.onPluginPause();
    }

    void onStop()
    {
        for (IPluginActivityAdapter listener : m_listeners)
            listener.onPluginStop();
    }

    void onDestroy()
    {
        for (IPluginActivityAdapter listener : m_listeners)
            listener.onPluginDestroy();
    }

    /**
     * Returns true as soon as one listener consumes the back press; later listeners don't get it.
     */
    boolean onBackPressed()
    {
        for (IPluginActivityAdapter listener : m_listeners)
        {
            // For example, with listeners A then B where A returns true, B is never asked and the
            // activity skips its default handling.
            if (listener.onPluginBackPressed())
                return true;
        }
        return false;
    }

    void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for (IPluginActivityAdapter listener : m_listeners)
            listener.onPluginActivityResult(requestCode, resultCode, data);
    }

    void onSaveInstanceState(Bundle outState)
    {
        for (IPluginActivityAdapter listener : m_listeners)
            listener.onSaveInstanceState(outState);
    }

    void onNewIntent(Intent intent)
    {
        for (IPluginActivityAdapter listener : m_listeners)
            listener.onPluginNewIntent(intent);
    }

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        for (IPluginActivityAdapter listener : m_listeners)
            listener.onPluginRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
