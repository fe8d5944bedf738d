// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;

/** Values under namespaced keys, kept on entities and item meta. */
public class PersistentDataContainer implements Cloneable {
    private LinkedHashMap<NamespacedKey, Object> values = new LinkedHashMap<>();

    /** Null when the key is absent or holds another type. */
    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        Object v = values.get(key);
        return type.type.isInstance(v) ? type.type.cast(v) : null;
    }

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) { values.put(key, value); }

    public Set<NamespacedKey> getKeys() { return values.keySet(); }

    public boolean isEmpty() { return values.isEmpty(); }

    @Override
    @SuppressWarnings("unchecked")
    public PersistentDataContainer clone() {
        try {
            PersistentDataContainer c = (PersistentDataContainer) super.clone();
            c.values = (LinkedHashMap<NamespacedKey, Object>) values.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) { return o instanceof PersistentDataContainer c && c.values.equals(values); }

    @Override
    public int hashCode() { return values.hashCode(); }

    @Override
    public String toString() { return values.toString(); }
}
