// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A view on nested YAML maps, addressed by dot-separated paths. Getters with a default give it when
 * the path is missing or holds another type.
 */
public class ConfigurationSection {
    protected final Map<Object, Object> map;

    @SuppressWarnings("unchecked")
    public ConfigurationSection(Map<?, ?> map) { this.map = (Map<Object, Object>) map; }

    private Object get(String path) {
        Object cur = map;
        for (String part : path.split("\\.")) {
            if (!(cur instanceof Map<?, ?> m)) return null;
            cur = m.get(part);
        }
        return cur;
    }

    public String getString(String path, String def) { return get(path) instanceof String s ? s : def; }
    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path) { return getLong(path, 0L); }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    /** Scalar elements as text; empty when the path holds no list. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) for (Object o : l) if (o != null && !(o instanceof Map || o instanceof List)) out.add(String.valueOf(o));
        return out;
    }

    /** The map elements of a list; empty when the path holds no list. */
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) for (Object o : l) if (o instanceof Map<?, ?> m) out.add(m);
        return out;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> m ? new ConfigurationSection(m) : null;
    }

    /** The keys of this section's own level (deep listing is not supported). */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Object k : map.keySet()) keys.add(String.valueOf(k));
        return keys;
    }

    /** Sets a value, creating the sections on the way; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<Object, Object> cur = map;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(cur.get(parts[i]) instanceof Map)) cur.put(parts[i], new LinkedHashMap<>());
            cur = (Map<Object, Object>) cur.get(parts[i]);
        }
        if (value == null) cur.remove(parts[parts.length - 1]);
        else cur.put(parts[parts.length - 1], value);
    }
}
