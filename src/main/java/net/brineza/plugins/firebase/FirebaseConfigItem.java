/*
 * Registers and looks up FirebaseApp instances by config ID, with a null or empty ID meaning the
 * default app in both methods. initialize creates an app from explicit options only when the
 * lookup finds none, so FirebaseAuthItem can later fetch the same app through getFirebaseApp.
 * initialize must therefore run before any item looks up that ID.
 */
package net.brineza.plugins.firebase;

import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.Utils;

public class FirebaseConfigItem extends AbstractPluginItem {
    private static String LOG_TAG = "FirebaseConfigItem";

    public FirebaseConfigItem(long nativeRef)
    {
        super(nativeRef);
    }

    public static void initialize(String apiKey, String applicationID, String databaseUrl, String senderId, String projectId, String storageBucket, String firebaseConfigID)
    {
        Utils.log(LOG_TAG, "initialize firebase config with unique id: " + firebaseConfigID);

        FirebaseApp firebaseApp = null;

        try
        {
            // getInstance throws IllegalStateException for an unknown name; the catch leaves the
            // app null, so it is initialized below, while a repeated call with the same ID only
            // logs.
            firebaseApp = getFirebaseApp(firebaseConfigID);
        }catch (IllegalStateException e)
        {
            // no app with this id yet, it gets initialized below
        }

        if(firebaseApp == null)
        {
            // Example: an ID of "" registers the app under DEFAULT_APP_NAME, and
            // getFirebaseApp(null) later returns that same app.
            FirebaseApp.initializeApp(net.brineza.helper.Utils.getQtActivity(),
                    new FirebaseOptions.Builder()
                            .setApiKey(apiKey)
                            .setApplicationId(applicationID)
                            .setDatabaseUrl(databaseUrl)
                            .setGcmSenderId(senderId)
                            .setProjectId(projectId)
                            .setStorageBucket(storageBucket)
                            .build(), firebaseConfigID == null || firebaseConfigID.isEmpty() ? FirebaseApp.DEFAULT_APP_NAME : firebaseConfigID);
        }else
        {
            Log.d("FirebaseConfig", "Already initialized with unique id " + firebaseConfigID + ".");
        }
    }

    public static FirebaseApp getFirebaseApp(String firebaseConfigID)
    {
        Utils.log(LOG_TAG, "get firebase config with unique id: " + firebaseConfigID);

        FirebaseApp firebaseApp = null;
        if(firebaseConfigID != null && !firebaseConfigID.isEmpty())
            firebaseApp = FirebaseApp.getInstance(firebaseConfigID);
        else
            firebaseApp = FirebaseApp.getInstance();

        if(firebaseApp == null)
        {
            Log.w("Firebase Plugin", "Firebase app not found - plugin not usable. Please provide google-services.json or FirebaseConfig item.");
        }

        return firebaseApp;
    }
}
