/* Stand-in for the Firebase Realtime Database's snapshot (see FirebaseDatabase). */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String m_key;
    private final Object m_node;

    DataSnapshot(String key, Object node) {
        m_key = key;
        m_node = node;
    }

    public String getKey() {
        return m_key;
    }

    /** A node whose keys are all small integers reads as a List, with null in the gaps. */
    public Object getValue() {
        if (!(m_node instanceof Map)) return m_node;
        Map<?, ?> node = (Map<?, ?>) m_node;
        if (node.isEmpty()) return null;
        int max = -1;
        for (Object key : node.keySet()) {
            if (!((String) key).matches("0|[1-9]\\d{0,8}")) max = Integer.MAX_VALUE;
            else max = Math.max(max, Integer.parseInt((String) key));
        }
        if (max < 2 * node.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(new DataSnapshot(null, node.get(String.valueOf(i))).getValue());
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (DataSnapshot child : getChildren()) map.put(child.getKey(), child.getValue());
        return map;
    }

    /**
     * The withPriority flag is ignored, so this returns the same as getValue(). Firebase's
     * getValue(true) also returns a node's priority under a .priority key where one is set.
     */
    public Object getValue(boolean withPriority) {
        return getValue();
    }

    public long getChildrenCount() {
        return m_node instanceof Map ? ((Map<?, ?>) m_node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (m_node instanceof Map)
            for (Map.Entry<?, ?> e : ((Map<?, ?>) m_node).entrySet()) children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + m_key + ", value = " + getValue() + " }";
    }
}
