/*
 * Connects native code to Firebase Realtime Database reads, writes and value listeners. The
 * constructor gets the database and auth objects for the configured app. If that fails,
 * m_dbAvailable stays false and each read, write and listener method returns at once without
 * calling back. A public path is used as given; a private path is placed under "users" and the uid
 * of the signed-in user. Each read ends in processDataSnapshot, which hands the value to native
 * readCompleted, and each write ends in writeCompleted, both carrying the native handle and the
 * caller's callback pointer.
 */
package net.brineza.plugins.firebase;

import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.Utils;

public class FirebaseDatabaseItem extends AbstractPluginItem {
    private static String LOG_TAG = "FirebaseDatabaseItem";
    /**
     * Set once in the constructor. When false, the maps, m_database and m_auth stay null, so the
     * early returns are what keep every later method from dereferencing them.
     */
    private final boolean m_dbAvailable;
    private FirebaseDatabase m_database;
    private FirebaseAuth m_auth;
    /**
     * Public listeners keyed by path; their reference is rebuilt from the path on removal, so none
     * is stored.
     */
    private HashMap<String, ValueEventListener> m_eventListeners;
    private HashMap<String, ValueEventListener> m_privateEventListeners;
    /**
     * Private listeners need their reference kept, because it was built from the uid at add time
     * and that user may since have signed out or changed.
     */
    private HashMap<String, DatabaseReference> m_privateEventRefs;
    /**
     * Static, so it is shared by every instance whatever its configId; only the first instance
     * that gets a database applies its persistence setting.
     */
    private static boolean s_dbConfigured = false;

    /**
     * Called from Firebase callbacks with listener=true for persistent listeners and false for
     * one-shot reads; callbackPtr is 0 for listeners and the caller's pointer for reads.
     */
    native private static void readCompleted(long handle, boolean success, String path, Object value, boolean listener, boolean isPublic, long callbackPtr);

    native private static void writeCompleted(long handle, boolean success, String message, long callbackPtr);

    public FirebaseDatabaseItem(long cHandle, boolean persistenceEnabled, String configId) {
        super(cHandle);
        boolean dbOk = false;
        FirebaseDatabase database = null;
        FirebaseAuth auth = null;
        try {
            FirebaseApp app = FirebaseConfigItem.getFirebaseApp(configId);
            database = FirebaseDatabase.getInstance(app);
            auth = FirebaseAuth.getInstance(app);
            // Both objects are required, since private paths need the signed-in user from auth.
            if(database != null  && auth != null) {
                dbOk = true;
            }
        } catch (DatabaseException | IllegalStateException db_exc) {
            Log.w("Firebase Plugin","Could not initialize Firebase Database - please update google-services.json or check your FirebaseConfig values.");
        }
        m_dbAvailable = dbOk;
        if(!m_dbAvailable) {
            return;
        }
        // Persistence has to be set before the database is used, so it is done here, before any
        // reference is taken.
        if(!s_dbConfigured) {
            /* Whether persistence should be enabled on this database or not. Note that
                "Firebase features may only be enabled/disabled once, before any other usage of their specified Database."
            */
            database.setPersistenceEnabled(persistenceEnabled);
            s_dbConfigured = true;
        }
        else {
            Log.w("Firebase Plugin","Firebase Database is already configured - can not change persistenceEnabled to " + persistenceEnabled);
        }
        m_eventListeners = new HashMap<>();
        m_privateEventListeners = new HashMap<>();
        m_privateEventRefs = new HashMap<>();
        m_database = database;
        m_auth = auth;

        log("FirebaseItem initialized");
    }

    /**
     * Detaches from the same reference the listener was added to: the plain path, or the path
     * under the uid of the user who was signed in when it was added.
     */
    void removeValueChangedListener(String path, boolean isPublic) {
        if(!m_dbAvailable) return;
        if (isPublic) {
            if (m_eventListeners.containsKey(path)) {
                ValueEventListener eventListener = m_eventListeners.get(path);
                // The public reference is rebuilt from the path, which gives the same location the
                // listener was added to.
                DatabaseReference ref = m_database.getReference(path);
                if(ref != null) {
                    ref.removeEventListener(eventListener);
                    m_eventListeners.remove(path);
                }
            }
        }
        else {
            if (m_privateEventListeners.containsKey(path)) {
                ValueEventListener eventListener = m_privateEventListeners.get(path);
                DatabaseReference ref = m_privateEventRefs.remove(path);
                if(ref != null) {
                    ref.removeEventListener(eventListener);
                    m_privateEventListeners.remove(path);
                }
            }
        }
    }

    /**
     * Registers a persistent listener that reports each change through readCompleted with
     * listener=true and callbackPtr 0. Public and private listeners are kept in separate maps
     * keyed by path, so the same path can be watched in both scopes. A second listener for the
     * same path and scope replaces the first.
     */
    void addValueChangedListener(final String path, final boolean isPublic) {
        if(!m_dbAvailable) return;
        DatabaseReference databaseReference = null;
        if (isPublic) {
            databaseReference = m_database.getReference(path);
        }
        else {
            FirebaseUser user = m_auth.getCurrentUser();
            if(user != null) {
                databaseReference = m_database.getReference("users").child(user.getUid()).child(path);
            }
            else {
                Log.e("Firebase Plugin", "Could not add user-value listener: Not authenticated!");
            }
        }

        if (databaseReference != null) {
            ValueEventListener valueListener = new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Utils.loge(LOG_TAG, databaseError.getMessage());
                }

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    Utils.log(LOG_TAG, "Value Changed Listener got snapshot: " + snapshot.toString());
                    // Passes m_nativeRef and a callbackPtr of 0, because change events have no
                    // single caller waiting on them.
                    processDataSnapshot(m_nativeRef, snapshot, true, isPublic, 0L);
                }
            };
            // Removing first detaches any earlier listener for this path and scope, so two
            // listeners never stay attached for one map entry. For a private path the old stored
            // reference is used, even if the uid has changed.
            removeValueChangedListener(path, isPublic);
            databaseReference.addValueEventListener(valueListener);

            if(isPublic) {
                m_eventListeners.put(path, valueListener);
            }
            else {
                m_privateEventListeners.put(path, valueListener);
                m_privateEventRefs.put(path, databaseReference);
            }
        }
    }

    /**
     * Reads once: the reference is optionally refined by params, then a single-value listener
     * reports through processDataSnapshot on success, or through readCompleted with success=false
     * on cancel or when a private read has no signed-in user.
     */
    void getValue(final String path, Map<String, Object> params, final boolean isPublic, final long callbackPtr) {
        if(!m_dbAvailable) return;
        DatabaseReference databaseReference = null;
        FirebaseUser user = m_auth.getCurrentUser();
        if (isPublic) {
            databaseReference = m_database.getReference(path);
        }
        else {
            if(user != null) {
                databaseReference = m_database.getReference("users").child(user.getUid()).child(path);
            }
            else {
                Log.e("Firebase Plugin", "Could not retrieve user-value: Not authenticated!");
                readCompleted(m_nativeRef, false, path, null, false, isPublic, callbackPtr);
                return;
            }
        }

        // With null params this returns the reference itself, so a plain read of the whole
        // location follows.
        Query query = updateQueryWithParams(databaseReference, params);
        if(query != null) {
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    processDataSnapshot(m_nativeRef, snapshot, false, isPublic, callbackPtr);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e("Firebase Plugin", "Could not retrieve value: " + databaseError.toString());
                    readCompleted(m_nativeRef, false, path, null, false, isPublic, callbackPtr);
                }
            });

        }
    }

    /**
     * Applies ordering, then startAt/endAt/equalTo filters, then limits, each taken from params by
     * name. Any non-null value turns an orderBy flag on, while limits apply only to Number values
     * truncated by intValue. For example {orderByChild: "score", limitToLast: 3.7} becomes
     * orderByChild("score").limitToLast(3).
     */
    private Query updateQueryWithParams(Query query, Map<String, Object> params) {
        if(params == null) {
            return query;
        }
        Log.d(LOG_TAG, "FB DB query params: " + params.toString());

        Object key;
        if(params.get("orderByKey") != null) {
            query = query.orderByKey();
        }
        if(params.get("orderByValue") != null) {
            query = query.orderByValue();
        }
        if(params.get("orderByPriority") != null) {
            query = query.orderByPriority();
        }
        if((key = params.get("orderByChild")) != null) {
            query = query.orderByChild(key.toString());
        }
        query = callFilterMethod(query, "startAt", params.get("startAt"));
        query = callFilterMethod(query, "endAt", params.get("endAt"));
        query = callFilterMethod(query, "equalTo", params.get("equalTo"));

        if(params.get("limitToFirst") instanceof Number) {
            int limit = ((Number) params.get("limitToFirst")).intValue();
            query = query.limitToFirst(limit);
        }
        if(params.get("limitToLast") instanceof Number) {
            int limit = ((Number) params.get("limitToLast")).intValue();
            query = query.limitToLast(limit);
        }
        return query;
    }

    /**
     * Chooses the Query overload from the argument's type and calls it by reflection. A Number
     * uses the double overload, so an Integer 5 becomes startAt(5.0). A Map {value: 10, key: "k"}
     * uses the two-argument form, startAt(10.0, "k"). Any other type, or a Map value that is none
     * of Number, Boolean or String, leaves the query unchanged.
     */
    private Query callFilterMethod(Query query, String name, Object arg) {
        if(arg == null) {
            return query;
        }
        Object[] args = new Object[] { arg };
        Class[] argTypes = null;
        if (arg instanceof Number) {
            argTypes = new Class[] { double.class };
        } else if (arg instanceof Boolean) {
            argTypes = new Class[] { boolean.class };
        } else if (arg instanceof String) {
            argTypes = new Class[] { String.class };
        } else if (arg instanceof Map) { // nested arg param
            Map<String, Object> argMap= (Map<String, Object>) arg;
            Object key = argMap.get("key");
            // A missing key is passed as a null String to the two-argument overload.
            args = new Object[] { argMap.get("value"), (key != null) ? key.toString() : null };
            if(argMap.get("value") instanceof Number) {
                argTypes = new Class[] { double.class, String.class };
            } else if(argMap.get("value") instanceof Boolean) {
                argTypes = new Class[] { boolean.class, String.class };
            } else if(argMap.get("value") instanceof String) {
                argTypes = new Class[] { String.class, String.class };
            }
        }
        // Unsupported argument types are skipped silently rather than logged.
        if(argTypes == null) return query;
        try {
            Method method = query.getClass().getMethod(name, argTypes);
            query = (Query) method.invoke(query, args);
        }
        catch (Exception e) {
            // Any reflection or invocation failure is only logged, and the query from before this
            // filter is returned.
            Utils.log(LOG_TAG, "could not find Query filter method: " + name);
        }
        return query;
    }

    /**
     * Object arrays from the native side are wrapped as a List before writing. The completion
     * listener reports the error message, or a fixed success text, through writeCompleted with the
     * caller's callbackPtr.
     */
    private void setRefValue(DatabaseReference refToWrite, Object value, final long callbackPtr) {
        if(value instanceof Object[]) {
            value = Arrays.asList((Object[]) value);
        }
        refToWrite.setValue(value, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                if (error != null) {
                    Log.e("Firebase Plugin", "Could not write: " + error.getMessage());
                    writeCompleted(m_nativeRef, false, error.getMessage(), callbackPtr);
                } else {
                    log("write successful");
                    writeCompleted(m_nativeRef, true, "Wrote to Firebase DB successfully.", callbackPtr);
                }
            }
        });
    }

    /**
     * Writes under users/<uid>/path. With no signed-in user, writeCompleted reports failure at
     * once and no write is attempted.
     */
    void setUserValue(String path, Object value, long callbackPtr) {
        if(!m_dbAvailable) return;
        DatabaseReference databaseReference = null;
        FirebaseUser user = m_auth.getCurrentUser();
        if(user != null) {
            databaseReference = m_database.getReference("users").child(user.getUid()).child(path);
            setRefValue(databaseReference, value, callbackPtr);
        }
        else {
            Log.e("Firebase Plugin", "Could not set user-value: Not authenticated!");
            writeCompleted(m_nativeRef, false, "Not authenticated", callbackPtr);
        }
    }

    void setValue(String path, Object value, long callbackPtr) {
        if(!m_dbAvailable) return;
        DatabaseReference databaseReference = m_database.getReference(path);
        setRefValue(databaseReference, value, callbackPtr);
    }

    /**
     * Static, so it takes the native handle as a parameter instead of reading m_nativeRef.
     */
    private static void processDataSnapshot(long handle, DataSnapshot snapshot, boolean listener, boolean isPublic, long callbackPtr) {
        Object value = snapshot.getValue(false);
        if (value instanceof List) { // firebase is returning a HashMap<int, ...> as List => convert to object array
            // The array is sized by child count and filled by walking the child snapshots, so it
            // holds one entry per existing child rather than one per list slot.
            Object[] array = new Object[(int) snapshot.getChildrenCount()];
            int i = 0;
            Iterator<DataSnapshot> children = snapshot.getChildren().iterator();
            while (children.hasNext()) {
                array[i++] = children.next().getValue();
            }
            value = array;
        }
        Utils.log("FirebaseDatabaseItem", "value " + value);
        if (value == null) {
            Log.w("Firebase Plugin", "Firebase Database: Query returned nothing!");
        }
        // Success means a non-null value. The path reported is snapshot.getKey(), the last path
        // segment, not the full path that was queried.
        readCompleted(handle, value != null, snapshot.getKey(), value, listener, isPublic, callbackPtr);
    }
}
