// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit;

import java.util.Locale;

/** Item types with their max stack size: those the plug-in, its example shop and its tests use. */
public enum Material {
    AIR(64), ARROW(64), BOOK(64), BARRIER(64), BLACK_STAINED_GLASS_PANE(64),
    BREAD(64), CHEST(64), COBBLESTONE(64), DIAMOND(64), EMERALD(64), STICK(64),
    IRON_PICKAXE(1), DIAMOND_PICKAXE(1), DIAMOND_AXE(1);

    private final int maxStackSize;

    Material(int maxStackSize) { this.maxStackSize = maxStackSize; }

    public int getMaxStackSize() { return maxStackSize; }

    public boolean isAir() { return this == AIR; }

    /** Name in any case, with or without "minecraft:"; null when unknown. */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String n = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (n.startsWith("MINECRAFT:")) n = n.substring("MINECRAFT:".length());
        for (Material m : values()) if (m.name().equals(n)) return m;
        return null;
    }
}
