package net.brineza.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import net.brineza.helper.VPlayActivity;
import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.firebase.FirebaseAuthItem;
import net.brineza.plugins.firebase.FirebaseConfigItem;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: runs VPlayActivity under Robolectric and does what the app's native code does,
 * creating items and calling them, and prints each native callback it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
    @Test
    public void run() throws Exception
    {
        NativeSide.reset();
        NativeSide.echo = true;
        ActivityController<VPlayActivity> controller = Robolectric.buildActivity(VPlayActivity.class).setup();

        // J1: an item gets the activity's pause and resume.
        new AbstractPluginItem(1)
        {
            @Override
            public void onPluginPause()
            {
                System.out.println("item 1: activity paused");
            }

            @Override
            public void onPluginResume()
            {
                System.out.println("item 1: activity resumed");
            }
        };
        controller.pause().resume();

        // J5, J6: a Firebase app; its auth item registers, logs out (private: by reflection) and logs in with Google.
        FirebaseConfigItem.initialize("api-key", "1:1:android:1", "https://example.firebaseio.com", "1", "example", "example.appspot.com", "example");
        FirebaseAuthItem auth = new FirebaseAuthItem(2, "example");
        auth.registerUser("ada@example.com", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        Method logout = FirebaseAuthItem.class.getDeclaredMethod("logoutUser");
        logout.setAccessible(true);
        logout.invoke(auth);
        auth.loginUserWithGoogle("client-id");
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("idToken", "google-id-token"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
