// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.persistence;

/** The type a persistent value is stored and read as. */
public final class PersistentDataType<T> {
    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);
    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer.class);
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);

    final Class<T> type;

    private PersistentDataType(Class<T> type) { this.type = type; }
}
