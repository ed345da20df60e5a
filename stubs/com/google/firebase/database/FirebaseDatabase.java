/*
 * Stand-in for the Firebase Realtime Database client and its server: one in-memory tree per
 * FirebaseApp. Writes complete, and value listeners fire, on the main looper. No network, no disk.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final Map<FirebaseApp, FirebaseDatabase> s_instances = new IdentityHashMap<>();

    final Handler m_main = new Handler(Looper.getMainLooper());
    /** Nested TreeMaps of String keys in Query.compareKeys order; leaves are String, Long, Double or Boolean. */
    final Map<String, Object> m_root = new TreeMap<>(Query::compareKeys);
    final List<Query.Registration> m_listeners = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance(FirebaseApp app) {
        FirebaseDatabase database = s_instances.get(app);
        if (database == null) {
            database = new FirebaseDatabase();
            s_instances.put(app, database);
        }
        return database;
    }

    /**
     * Only logs the flag. Firebase also turns on disk caching, and it throws DatabaseException if
     * this is called after the instance has been used; no such check is made here.
     */
    public void setPersistenceEnabled(boolean enabled) {
        Log.d("FirebaseDatabase", "persistence enabled: " + enabled);
    }

    /**
     * Any path string is accepted as given. Firebase throws DatabaseException for a path that
     * contains '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** The node at path, or null. */
    Object get(String path) {
        Object node = m_root;
        for (String key : Query.keys(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    void set(String path, Object value) {
        List<String> keys = Query.keys(path);
        if (keys.isEmpty()) {
            m_root.clear();
            if (value instanceof Map) m_root.putAll((Map<String, Object>) value);
            return;
        }
        Map<String, Object> parent = m_root;
        for (String key : keys.subList(0, keys.size() - 1)) {
            Object child = parent.get(key);
            if (!(child instanceof Map)) {
                child = new TreeMap<String, Object>(Query::compareKeys);
                parent.put(key, child);
            }
            parent = (Map<String, Object>) child;
        }
        if (value == null) parent.remove(keys.get(keys.size() - 1));
        else parent.put(keys.get(keys.size() - 1), value);
    }

    /** The caller's value as a tree node: maps and lists become TreeMaps, numbers Long or Double. */
    static Object toNode(Object value) {
        if (value instanceof Map) {
            Map<String, Object> node = new TreeMap<>(Query::compareKeys);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = toNode(e.getValue());
                if (child != null) node.put(String.valueOf(e.getKey()), child);
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof List) {
            Map<String, Object> node = new TreeMap<>(Query::compareKeys);
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = toNode(list.get(i));
                if (child != null) node.put(String.valueOf(i), child);
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Float || value instanceof Double) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        // Any other class fails here. Firebase instead maps a custom object's public fields and
        // getters into a map of children.
        throw new DatabaseException("Can't store a value of " + value.getClass());
    }
}
