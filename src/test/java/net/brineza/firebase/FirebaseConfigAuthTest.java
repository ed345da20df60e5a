/*
 * Tests FirebaseConfigItem app registration and the FirebaseAuthItem flows (register, log in,
 * reset, delete, Google sign-in) by comparing the native calls they make, joined into one string.
 * Auth methods are called by name through reflection and the main looper is idled after each call.
 * Google sign-in is completed by taking the activity-for-result the item started and handing a
 * result intent back to it. Every FirebaseApp is deleted after each test, so the next test
 * registers its apps from scratch.
 */
package net.brineza.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import net.brineza.example.NativeSide;
import net.brineza.helper.VPlayActivity;
import net.brineza.plugins.firebase.FirebaseAuthItem;
import net.brineza.plugins.firebase.FirebaseConfigItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FirebaseConfigAuthTest
{
    private ActivityController<VPlayActivity> c;

    @Before
    public void reset() throws Exception
    {
        NativeSide.reset();
    }

    @After
    public void deleteApps()
    {
        for (FirebaseApp app : FirebaseApp.getApps(RuntimeEnvironment.getApplication()))
            app.delete();
    }

    private static void config(String key, String id)
    {
        // Only the API key and the last argument vary; the last argument is the id under which the
        // app is registered and later looked up.
        FirebaseConfigItem.initialize(key, "1:1:android:1", "https://db.example", "1", "p", "b", id);
    }

    private FirebaseAuthItem item(String id)
    {
        c = Robolectric.buildActivity(VPlayActivity.class).setup();
        config("k", "fb");
        // Builds a fresh activity, registers app "fb" with key "k" and returns an item with id 1
        // bound to the given app id; that 1 appears as the second element of every recorded call.
        return new FirebaseAuthItem(1, id);
    }

    private static void call(FirebaseAuthItem item, String name, Object... args) throws Exception
    {
        for (Method m : FirebaseAuthItem.class.getDeclaredMethods())
        {
            if (m.getName().equals(name))
            {
                // setAccessible lets this call methods that are not public, matched by name only.
                m.setAccessible(true);
                m.invoke(item, args);
            }
        }
        // Idling lets task completions posted to the main looper report before the test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void google(FirebaseAuthItem item, Intent result) throws Exception
    {
        call(item, "loginUserWithGoogle", "client");
        ShadowActivity activity = shadowOf(c.get());
        ShadowActivity.IntentForResult signIn = activity.getNextStartedActivityForResult();
        // The Google sign-in is expected to be started with request code 326.
        assertEquals(326, signIn.requestCode);
        // Delivers an OK result carrying the given intent, such as one with an "idToken" extra, as
        // if sign-in had returned.
        activity.receiveResult(signIn.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String took()
    {
        String s = "";
        for (Object[] call : NativeSide.calls)
            s += Arrays.toString(call);
        NativeSide.calls.clear();
        return s;
    }

    private static String login(boolean anonymous, String email, String uid)
    {
        // A successful login reports loggedIn (success, anonymous flag, empty message), then the
        // email, the uid and a token built as "token-" plus the uid.
        return "[loggedIn, 1, true, " + anonymous + ", ][setEmail, 1, " + email + "][setUserId, 1, " + uid + "][setUserToken, 1, token-" + uid + "]";
    }

    @Test
    public void configCreatesEachAppOnceUnderItsId()
    {
        c = Robolectric.buildActivity(VPlayActivity.class).setup();
        config("k", "fb");
        config("other", "fb");
        config("d", "");
        // A second config under "fb" does not replace the first, so the key stays "k". The empty
        // id registers the app that a null lookup returns, whose key is "d".
        assertEquals("k", FirebaseConfigItem.getFirebaseApp("fb").getOptions().getApiKey());
        assertEquals("d", FirebaseConfigItem.getFirebaseApp(null).getOptions().getApiKey());
    }

    @Test
    public void authReportsRegisterLoginsResetLogoutAndDelete() throws Exception
    {
        FirebaseAuthItem a = item("fb");
        call(a, "registerUser", "a@b.c", "pw");
        // Registration reports loggedIn, email and uid before userRegistered, with the token last.
        assertEquals("[loggedIn, 1, true, false, ][setEmail, 1, a@b.c][setUserId, 1, uid1][userRegistered, 1, true, User successfully registered.][setUserToken, 1, token-uid1]", took());
        call(a, "logoutUser");
        call(a, "loginUser", "a@b.c", "pw");
        call(a, "logoutUser");
        call(a, "loginUserWithToken", "t");
        call(a, "logoutUser");
        call(a, "loginUserAnonymously");
        assertEquals(login(false, "a@b.c", "uid1") + login(false, null, "uid2") + login(true, null, "uid3"), took());
        call(a, "registerUser", "x@y.z", "pw");
        call(a, "sendPasswordResetMail", "x@y.z");
        call(a, "deleteUser");
        // Registering while signed in anonymously reports the anonymous login again, then the
        // registration, the new email and a non-anonymous loggedIn.
        assertEquals(login(true, null, "uid3") + "[userRegistered, 1, true, User successfully registered.][setEmail, 1, x@y.z][loggedIn, 1, true, false, ]"
                + "[passwordResetEmailSent, 1, true, Password Recovery E-Mail Sent!][userDeleted, 1, true, User Deleted!]", took());
        google(a, new Intent().putExtra("idToken", "g"));
        assertEquals(login(false, null, "uid4"), took());
    }

    @Test
    public void refusedAndFailedCallsReportTheirMessages() throws Exception
    {
        FirebaseAuthItem a = item("fb");
        call(a, "registerUser", "", "pw");
        call(a, "loginUser", "a@b.c", null);
        // An empty email and a null password are refused with the same message.
        assertEquals("[userRegistered, 1, false, No email or password set!][loggedIn, 1, false, false, No email or password set!]", took());
        call(a, "registerUser", "a@b.c", "pw");
        took();
        call(a, "loginUser", "a@b.c", "pw");
        call(a, "registerUser", "x@y.z", "pw");
        // While a user is signed in, both login and registration are refused.
        assertEquals("[loggedIn, 1, false, false, Already authenticated!][userRegistered, 1, false, Already authenticated!]", took());
        call(a, "logoutUser");
        call(a, "loginUser", "a@b.c", "bad");
        call(a, "registerUser", "a@b.c", "pw");
        call(a, "sendPasswordResetMail", "x@y.z");
        google(a, new Intent());
        assertEquals("[loggedIn, 1, false, false, Wrong password for a@b.c][userRegistered, 1, false, The email a@b.c is already in use]"
                + "[passwordResetEmailSent, 1, false, No account for x@y.z][loggedIn, 1, false, true, 16: ]", took());
    }

    @Test
    public void theActivityStartOnlyLogsTheRestoredUserAndAGoogleLoginAfterItReports() throws Exception
    {
        // The activity is only created, not started, so the anonymous user already exists when it
        // starts.
        c = Robolectric.buildActivity(VPlayActivity.class).create();
        config("k", "fb");
        FirebaseAuth.getInstance(FirebaseApp.getInstance("fb")).signInAnonymously();
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseAuthItem a = new FirebaseAuthItem(1, "fb");
        // Starting the activity reports the restored anonymous user, uid1.
        c.start().resume();
        call(a, "logoutUser");
        google(a, new Intent().putExtra("idToken", "g"));
        assertEquals(login(true, null, "uid1") + login(false, null, "uid2"), took());
    }

    @Test
    public void anItemOfAnUnknownAppDoesNothing() throws Exception
    {
        FirebaseAuthItem a = item("other");
        call(a, "registerUser", "a@b.c", "pw");
        call(a, "loginUserWithGoogle", "client");
        call(a, "sendPasswordResetMail", "a@b.c");
        c.pause().stop().restart().start();
        // With no app registered as "other", no sign-in activity is started and nothing is
        // reported, even across a restart.
        assertEquals(null, shadowOf(c.get()).getNextStartedActivityForResult());
        assertEquals("", took());
    }
}
