// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit;

import java.util.Objects;

/** A "namespace:key" pair; the namespace defaults to minecraft. */
public final class NamespacedKey {
    private final String namespace;
    private final String key;

    private NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    /** Null for malformed text: more than one colon, or characters outside [a-z0-9._-] (and / in the key). */
    public static NamespacedKey fromString(String s) {
        if (s == null) return null;
        String[] parts = s.split(":", -1);
        if (parts.length > 2) return null;
        String ns = parts.length == 2 && !parts[0].isEmpty() ? parts[0] : "minecraft";
        String key = parts[parts.length - 1];
        if (!ns.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9/._-]+")) return null;
        return new NamespacedKey(ns, key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() { return Objects.hash(namespace, key); }

    @Override
    public String toString() { return namespace + ":" + key; }
}
