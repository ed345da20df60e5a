/*
 * Stand-in for the Firebase Realtime Database's query (see FirebaseDatabase): orders the children
 * of its path by key, value, priority (nothing sets one) or a child's value, keeps those within
 * startAt/endAt/equalTo, then applies the limits.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query implements Cloneable {
    static final class Registration {
        final Query query;
        final ValueEventListener listener;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private static final Object[] NONE = {};

    final FirebaseDatabase m_database;
    final String m_path;
    private String m_orderBy = "$key";
    private boolean m_query;
    private Object[] m_start = NONE, m_end = NONE;
    private int m_first = -1, m_last = -1;

    Query(FirebaseDatabase database, String path) {
        m_database = database;
        m_path = path;
    }

    static List<String> keys(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/"))
            if (!key.isEmpty()) keys.add(key);
        return keys;
    }

    public Query orderByKey() { return with(q -> q.m_orderBy = "$key"); }
    public Query orderByValue() { return with(q -> q.m_orderBy = "$value"); }
    public Query orderByPriority() { return with(q -> q.m_orderBy = "$priority"); }
    /**
     * A later orderBy call replaces an earlier one here. Firebase throws IllegalArgumentException
     * when a query is given a second orderBy.
     */
    public Query orderByChild(String child) { return with(q -> q.m_orderBy = child); }
    /**
     * A limit of zero or below is accepted here; limitToFirst(0) delivers a null value. Setting
     * both limits applies the first and then the last. Firebase throws IllegalArgumentException
     * for a limit that isn't positive or for a second limit.
     */
    public Query limitToFirst(int limit) { return with(q -> q.m_first = limit); }
    public Query limitToLast(int limit) { return with(q -> q.m_last = limit); }

    public Query startAt(double value) { return startAt(value, null); }
    public Query startAt(boolean value) { return startAt(value, null); }
    public Query startAt(String value) { return startAt(value, null); }
    public Query startAt(double value, String key) { return startAt((Object) value, key); }
    public Query startAt(boolean value, String key) { return startAt((Object) value, key); }
    public Query startAt(String value, String key) { return startAt((Object) value, key); }
    public Query endAt(double value) { return endAt(value, null); }
    public Query endAt(boolean value) { return endAt(value, null); }
    public Query endAt(String value) { return endAt(value, null); }
    public Query endAt(double value, String key) { return endAt((Object) value, key); }
    public Query endAt(boolean value, String key) { return endAt((Object) value, key); }
    public Query endAt(String value, String key) { return endAt((Object) value, key); }
    public Query equalTo(double value) { return equalTo(value, null); }
    public Query equalTo(boolean value) { return equalTo(value, null); }
    public Query equalTo(String value) { return equalTo(value, null); }
    public Query equalTo(double value, String key) { return startAt(value, key).endAt(value, key); }
    public Query equalTo(boolean value, String key) { return startAt(value, key).endAt(value, key); }
    public Query equalTo(String value, String key) { return startAt(value, key).endAt(value, key); }

    private Query startAt(Object value, String key) { return with(q -> q.m_start = new Object[] {value, key}); }
    private Query endAt(Object value, String key) { return with(q -> q.m_end = new Object[] {value, key}); }

    private Query with(java.util.function.Consumer<Query> change) {
        try {
            Query query = (Query) clone();
            query.m_query = true;
            change.accept(query);
            return query;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * onCancelled is never called here, because reads cannot fail. Firebase calls it when a read
     * is refused, for example by security rules.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        m_database.m_listeners.add(new Registration(this, listener));
        post(() -> deliver(listener));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        post(() -> deliver(listener));
    }

    public void removeEventListener(ValueEventListener listener) {
        // Removes the listener from every query it was added to, not only from this query as
        // Firebase does.
        m_database.m_listeners.removeIf(r -> r.listener == listener);
    }

    void post(Runnable runnable) {
        m_database.m_main.post(runnable);
    }

    void deliver(ValueEventListener listener) {
        List<String> keys = keys(m_path);
        Object node = m_database.get(m_path);
        if (m_query && node instanceof Map) {
            List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
            Comparator<Map.Entry<String, Object>> order = (a, b) -> {
                int c = compare(orderValue(a), orderValue(b));
                return c != 0 ? c : compareKeys(a.getKey(), b.getKey());
            };
            children.sort(order);
            children.removeIf(e -> (m_start != NONE && bound(e, m_start, -1) < 0) || (m_end != NONE && bound(e, m_end, 1) > 0));
            if (m_first >= 0 && children.size() > m_first) children = children.subList(0, m_first);
            if (m_last >= 0 && children.size() > m_last) children = children.subList(children.size() - m_last, children.size());
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : children) result.put(e.getKey(), e.getValue());
            node = result.isEmpty() ? null : result;
        }
        listener.onDataChange(new DataSnapshot(keys.isEmpty() ? null : keys.get(keys.size() - 1), node));
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        switch (m_orderBy) {
            case "$key": return child.getKey();
            case "$value": return child.getValue();
            case "$priority": return null;
            default: return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(m_orderBy) : null;
        }
    }

    /** Compares a child with a bound {value, key}; a bound without a key lets every key of its value in. */
    private int bound(Map.Entry<String, Object> child, Object[] bound, int keyless) {
        // With orderByKey, a bound that isn't a string is turned into its string form, so
        // startAt(3.0) starts at key "3.0", and a bound's key argument is ignored. Firebase throws
        // IllegalArgumentException for both.
        Object value = "$key".equals(m_orderBy) ? String.valueOf(bound[0]) : bound[0];
        int c = compare(orderValue(child), value);
        if (c != 0 || "$key".equals(m_orderBy)) return c;
        return bound[1] == null ? -keyless : compareKeys(child.getKey(), (String) bound[1]);
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }

    private int compare(Object a, Object b) {
        if ("$key".equals(m_orderBy)) return compareKeys((String) a, (String) b);
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    /** Keys that are 32-bit integers come first, in numeric order, then the others as strings. */
    static int compareKeys(String a, String b) {
        boolean aInt = a.matches("-?\\d{1,10}") && Long.parseLong(a) == (int) Long.parseLong(a);
        boolean bInt = b.matches("-?\\d{1,10}") && Long.parseLong(b) == (int) Long.parseLong(b);
        if (aInt && bInt) return Long.compare(Long.parseLong(a), Long.parseLong(b));
        if (aInt != bInt) return aInt ? -1 : 1;
        return a.compareTo(b);
    }
}
