package de.branotor.progressionshop.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Chat text helpers: colour codes and %name% placeholders.
 */
public final class Text {

    private Text() {}

    /** Turns &-codes (0-9, a-f, k-o, r in either case) into §-codes, e.g. "&aOK" becomes "§aOK". */
    public static String color(String s) {
        return s.replaceAll("(?i)&([0-9A-FK-OR])", "§$1");
    }

    /** Name/value pairs to a map, e.g. vars("price", "5") for apply. */
    public static Map<String, String> vars(String... pairs) {
        Map<String, String> out = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) out.put(pairs[i], pairs[i + 1]);
        return out;
    }

    /** Replaces each %name% of the map with its value. */
    public static String apply(String s, Map<String, String> vars) {
        for (Map.Entry<String, String> e : vars.entrySet()) s = s.replace("%" + e.getKey() + "%", e.getValue());
        return s;
    }
}
