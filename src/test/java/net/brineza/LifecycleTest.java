/*
 * Checks under Robolectric that the events of VPlayActivity reach plug-in items through
 * VPlayHelper. Items append "<ref> <event>" strings to a shared list, so one assertion can compare
 * the exact order of both events and items. A second test checks that a consumed back press stops
 * both the later listeners and the activity's own finishing.
 */
package net.brineza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.brineza.example.NativeSide;
import net.brineza.helper.IPluginActivityAdapter;
import net.brineza.helper.VPlayActivity;
import net.brineza.plugins.AbstractPluginItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest
{
    /**
     * Each test gets a fresh instance of this class, so the list starts empty and only this test's
     * Items write to it.
     */
    private final List<String> events = new ArrayList<>();

    private class Item extends AbstractPluginItem
    {
        Item(long ref) { super(ref); }
        @Override public void onPluginPause() { events.add(m_nativeRef + " pause"); }
        @Override public void onPluginResume() { events.add(m_nativeRef + " resume"); }
        @Override public void onPluginStop() { events.add(m_nativeRef + " stop"); }
        @Override public void onPluginDestroy() { events.add(m_nativeRef + " destroy"); }
        /**
         * Never consumes the press, so each Item lets the next listener and the activity's default
         * handling go ahead.
         */
        @Override public boolean onPluginBackPressed() { events.add(m_nativeRef + " back"); return false; }
        @Override public void onPluginActivityResult(int request, int result, Intent data) { events.add(m_nativeRef + " result " + request); }
        @Override public void onPluginNewIntent(Intent intent) { events.add(m_nativeRef + " intent " + intent.getAction()); }
        @Override public void onPluginRequestPermissionsResult(int request, String[] permissions, int[] results) { events.add(m_nativeRef + " permissions " + request); }
    }

    @Before
    public void reset() throws Exception
    {
        // Without this, listeners left by an earlier test would still be called, and a consuming
        // one could swallow this test's back press.
        NativeSide.reset();
    }

    @Test
    public void everyEventOfTheRunningActivityReachesEachLiveItem()
    {
        ActivityController<VPlayActivity> controller = Robolectric.buildActivity(VPlayActivity.class).setup();
        // These are created after setup, so they miss create, start and the first resume, and the
        // expected list starts with pause.
        new Item(1);
        new Item(2);
        VPlayActivity activity = controller.get();
        controller.pause().resume();
        // Neither item consumes the press, so both record it and the activity's default handling
        // runs as well.
        activity.onBackPressed();
        activity.startActivityForResult(new Intent("x"), 5);
        // receiveResult matches this intent with the one started above and delivers request code 5
        // to onActivityResult.
        shadowOf(activity).receiveResult(new Intent("x"), Activity.RESULT_OK, new Intent());
        controller.newIntent(new Intent("open"));
        activity.onRequestPermissionsResult(7, new String[0], new int[0]);
        controller.pause().stop().destroy();
        List<String> expected = new ArrayList<>();
        // Each event is expected once per item, item 1 before item 2 as in registration order; for
        // example, "pause" expands to "1 pause", "2 pause".
        for (String event : new String[] {"pause", "resume", "back", "result 5", "intent open", "permissions 7", "pause", "stop", "destroy"})
        {
            for (int ref = 1; ref <= 2; ref++)
                expected.add(ref + " " + event);
        }
        assertEquals(expected, events);
    }

    @Test
    public void aBackPressThatNoItemConsumesFinishesTheActivityAndAConsumedOneDoesNot()
    {
        VPlayActivity activity = Robolectric.buildActivity(VPlayActivity.class).setup().get();
        IPluginActivityAdapter consumer = new IPluginActivityAdapter()
        {
            @Override
            public boolean onPluginBackPressed()
            {
                return true;
            }
        };
        // Registered ahead of Item 1, this listener is asked first, so Item 1 never sees the first
        // press.
        net.brineza.helper.VPlayHelper.getInstance().addPluginActivityListener(consumer);
        new Item(1);
        activity.onBackPressed();
        // VPlayActivity skipped super.onBackPressed, so the activity was not finished.
        assertEquals(false, activity.isFinishing());
        assertEquals(List.of(), events);
        // After this removal Item 1 is asked first; it returns false, so the press reaches the
        // activity and finishes it.
        consumer.removeSelf();
        activity.onBackPressed();
        assertEquals(List.of("1 back"), events);
        assertEquals(true, activity.isFinishing());
    }
}
