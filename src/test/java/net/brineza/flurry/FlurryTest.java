/*
 * Tests FlurryItem by reading what FlurryAgent logs under the tag "FlurryAgent". It covers events,
 * timed events, errors, user properties, sessions tied to the activity lifecycle, and log levels.
 * Before each test, any open session is ended and the log is cleared, so sdk() returns only the
 * lines the test itself produced.
 */
package net.brineza.flurry;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import net.brineza.example.NativeSide;
import net.brineza.helper.VPlayActivity;
import net.brineza.plugins.flurry.FlurryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FlurryTest {
    private ActivityController<VPlayActivity> controller;

    @Before
    public void reset() throws Exception {
        NativeSide.reset();
        controller = Robolectric.buildActivity(VPlayActivity.class).setup();
        // Ends a session left open by an earlier test, so isSessionActive and the logged session
        // lines start from a known state.
        FlurryAgent.onEndSession(null);
        ShadowLog.clear();
    }

    /**
     * Returns the logged messages and clears the log, so consecutive calls do not overlap.
     */
    private static List<String> sdk() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
            lines.add(item.msg);
        ShadowLog.clear();
        return lines;
    }

    private static void events(FlurryItem item) {
        item.logEvent("a");
        item.logEvent("b", "p", "v");
        item.logEvent("c", Map.of("q", "w"));
        item.logTimedEvent("t", "p", "v");
        item.endTimedEvent("t", Map.of("q", "w"));
        item.logError("e", "oops");
    }

    @Test
    public void eventsAndUserPropertiesReachTheSdkAndTheSessionFollowsTheActivity() {
        // In these tests the third argument turns on automatic sessions and the fifth turns on
        // event logging.
        FlurryItem item = new FlurryItem(1, "KEY", true, Log.INFO, true);
        // With automatic sessions on, the activity resume starts a session.
        controller.pause().resume();
        events(item);
        item.logTimedEvent("u");
        item.endTimedEvent("u");
        item.setUserId("ann");
        item.setUserAge(30);
        item.setUserGender(true);
        item.setAppVersion("1.2");
        controller.pause();
        List<String> report = List.of("event a", "event b {p=v}", "event c {q=w}", "timed event t {p=v}",
                "end t {q=w} after 0 ms", "error e: oops", "timed event u", "end u after 0 ms", "user id ann",
                "age 30", "gender 1", "version 1.2", "session end");
        List<String> expected = new ArrayList<>(List.of("agent KEY for net.brineza.plugins, report location true", "session start"));
        expected.addAll(report);
        // The final expected line is "report " followed by the list of every line before it.
        expected.add("report " + expected);
        // The first agent line is logged at the level the item was given, INFO.
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("FlurryAgent").get(0).type);
        assertEquals(expected, sdk());
        controller.resume();
        assertEquals(true, FlurryAgent.isSessionActive());
        // A resume restarts the session and destroy ends it.
        controller.destroy();
        assertEquals(false, FlurryAgent.isSessionActive());
    }

    @Test
    public void withEventLoggingOffOnlySessionsAndUserPropertiesReachTheSdk() {
        for (boolean atStart : new boolean[] {true, false}) {
            // The first pass turns event logging off in the constructor, the second through
            // setEventLoggingEnabled.
            FlurryItem item = new FlurryItem(1, "KEY", false, Log.INFO, !atStart);
            if (!atStart)
                item.setEventLoggingEnabled(false);
            item.startSession();
            events(item);
            item.logTimedEvent("u");
            item.endTimedEvent("u");
            item.setUserId("ann");
            item.endSession();
            assertEquals("[user id ann, session end]", sdk().subList(2, 4).toString());
        }
    }

    @Test
    public void withoutAutostartTheLifecycleStartsNoSessionAndStartAndEndAreGuarded() {
        FlurryItem item = new FlurryItem(1, "KEY", false, Log.INFO, true);
        controller.pause().resume();
        assertEquals(false, FlurryAgent.isSessionActive());
        item.endSession();
        item.startSession();
        item.startSession();
        item.endSession();
        item.endSession();
        List<String> lines = sdk();
        // An end before any start, a second start and a second end log nothing, leaving four
        // lines: agent, start, end, and the line after the end.
        assertEquals(List.of("session start", "session end"), lines.subList(1, 3));
        assertEquals(4, lines.size());
    }

    @Test
    public void genderFalseSendsZeroAndLogLevelTenTurnsSdkLoggingOff() {
        new FlurryItem(1, "KEY", false, Log.DEBUG, true).setUserGender(false);
        assertEquals("gender 0", sdk().get(1));
        // Log level 10 silences the agent completely, so not even the gender line appears.
        new FlurryItem(1, "KEY", false, 10, true).setUserGender(true);
        assertEquals(List.of(), sdk());
    }
}
