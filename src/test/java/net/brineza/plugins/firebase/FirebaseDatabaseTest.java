/*
 * Tests FirebaseDatabaseItem against an app registered as "db" with persistence on. It covers
 * writes and reads, per-user values that need a signed-in user, value listeners, queries, missing
 * paths and lists with gaps. readCompleted arguments are read as: item id, success, path, value,
 * listener flag, public flag, request id (0 for a listener). Every FirebaseApp is deleted after
 * each test.
 */
package net.brineza.plugins.firebase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import net.brineza.example.NativeSide;
import net.brineza.helper.VPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseDatabaseTest
{
    private FirebaseDatabaseItem db;

    @Before
    public void start() throws Exception
    {
        NativeSide.reset();
        Robolectric.buildActivity(VPlayActivity.class).setup();
        FirebaseConfigItem.initialize("k", "1:1:android:1", "https://db.example", "1", "p", "b", "db");
        db = new FirebaseDatabaseItem(1, true, "db");
    }

    @After
    public void deleteApps()
    {
        for (FirebaseApp app : FirebaseApp.getApps(RuntimeEnvironment.getApplication()))
            app.delete();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Object> read()
    {
        List<List<Object>> reads = NativeSide.calls("readCompleted");
        // Returns the arguments of the most recent readCompleted call.
        return reads.get(reads.size() - 1);
    }

    private void signIn()
    {
        // A separate auth item, id 2, signs in anonymously on the same app; per-user values need
        // this.
        new FirebaseAuthItem(2, "db").loginUserAnonymously();
        idle();
    }

    @Test
    public void writesReadsUserDataAndReportsChangesUntilTheListenerIsRemoved()
    {
        db.setValue("scores/a", 5, 11);
        idle();
        // writeCompleted arguments are item id, success, message and request id.
        assertEquals(List.of(1L, true, "Wrote to Firebase DB successfully.", 11L), NativeSide.calls("writeCompleted").get(0));
        db.getValue("scores", null, true, 12);
        idle();
        // The integer 5 written earlier reads back as 5L.
        assertEquals(Arrays.asList(1L, true, "scores", Map.of("a", 5L), false, true, 12L), read());
        signIn();
        // A user value is stored under the signed-in user, so a private read of "name" (public
        // flag false) returns it.
        db.setUserValue("name", "ada", 13);
        db.getValue("name", null, false, 14);
        idle();
        assertEquals(Arrays.asList(1L, true, "name", "ada", false, false, 14L), read());
        db.addValueChangedListener("scores", true);
        db.setValue("scores/b", 7, 15);
        idle();
        // The listener reports the whole "scores" map with request id 0.
        assertEquals(Arrays.asList(1L, true, "scores", Map.of("a", 5L, "b", 7L), true, true, 0L), read());
        db.removeValueChangedListener("scores", true);
        db.setValue("scores/c", 9, 16);
        idle();
        // After the listener is removed, writing "c" triggers no read, so the last read still
        // holds only a and b.
        assertEquals(Map.of("a", 5L, "b", 7L), read().get(3));
    }

    @Test
    public void userDataWithoutASignedInUserFailsAtOnce()
    {
        db.setUserValue("name", "ada", 3);
        db.getValue("name", null, false, 4);
        // Without a signed-in user, the write and the private read both fail at once, with no idle
        // needed.
        assertEquals(List.of(1L, false, "Not authenticated", 3L), NativeSide.calls("writeCompleted").get(0));
        assertEquals(Arrays.asList(1L, false, "name", null, false, false, 4L), read());
    }

    @Test
    public void queriesMissingPathsAndListsWithGaps()
    {
        // Ages are a 20, b 20, c 30 and d 10.
        db.setValue("people", Map.of("a", Map.of("age", 20), "b", Map.of("age", 20), "c", Map.of("age", 30), "d", Map.of("age", 10)), 0);
        Object[] steps = new Object[12];
        for (int i = 0; i < steps.length; i++)
            steps[i] = i == 1 ? null : "step" + i;
        // Element 1 is null, so the list has a gap.
        db.setValue("list", steps, 0);
        // Ordered by age from 15 with a limit of 2, the ages 20, 20 and 30 qualify, and the first
        // two are a and b.
        db.getValue("people", Map.of("orderByChild", "age", "startAt", 15, "limitToFirst", 2), true, 1);
        idle();
        assertEquals(Map.of("a", Map.of("age", 20L), "b", Map.of("age", 20L)), read().get(3));
        // A start with value 20 and key "b" skips a, whose age is also 20 but whose key sorts
        // before "b", giving b and c.
        db.getValue("people", Map.of("orderByChild", "age", "startAt", Map.of("value", 20, "key", "b")), true, 2);
        idle();
        assertEquals(Map.of("b", Map.of("age", 20L), "c", Map.of("age", 30L)), read().get(3));
        db.getValue("nothing", null, true, 3);
        idle();
        // A missing path reads back as failure with a null value.
        assertEquals(Arrays.asList(1L, false, "nothing", null, false, true, 3L), read());
        db.getValue("list", null, true, 4);
        idle();
        List<Object> compacted = new ArrayList<>(Arrays.asList(steps));
        compacted.remove(1);
        // The list comes back as an array with the null gap dropped, 11 elements instead of 12.
        assertArrayEquals(compacted.toArray(), (Object[]) read().get(3));
    }

    @Test
    public void publicAndPrivateListenersOnOnePathAreKeptApartAndRemovedAfterSignOut()
    {
        signIn();
        db.addValueChangedListener("p", true);
        db.addValueChangedListener("p", false);
        idle();
        // Only the private listener remains, so of the two writes only the private one produces a
        // read.
        db.removeValueChangedListener("p", true);
        NativeSide.calls.clear();
        db.setValue("p", "public", 0);
        db.setUserValue("p", "private", 0);
        idle();
        assertEquals(Arrays.asList(1L, true, "p", "private", true, false, 0L), read());
        assertEquals(1, NativeSide.calls("readCompleted").size());
        FirebaseAuth auth = FirebaseAuth.getInstance(FirebaseConfigItem.getFirebaseApp("db"));
        String uid = auth.getCurrentUser().getUid();
        auth.signOut();
        // The private listener is removed even after sign-out, so a later write to that user path
        // reports nothing.
        db.removeValueChangedListener("p", false);
        db.setValue("users/" + uid + "/p", "changed", 0);
        idle();
        assertEquals(1, NativeSide.calls("readCompleted").size());
    }

    @Test
    public void onlyTheFirstItemSetsPersistence()
    {
        new FirebaseDatabaseItem(3, false, "db");
        // The second item asks for persistence off and only logs that the setting cannot change.
        assertEquals(1, ShadowLog.getLogsForTag("Firebase Plugin").stream()
                .filter(l -> l.msg.endsWith("can not change persistenceEnabled to false")).count());
    }
}
