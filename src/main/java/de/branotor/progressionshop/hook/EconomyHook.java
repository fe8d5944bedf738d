/*
 * Connects by reflection to the economy service of a plugin looked up by name. detect must run
 * first: it calls the plugin's getEco method and resolves getBalance, takeBalance and addBalance
 * on the returned object. The hook is marked available only when all three methods are found.
 * getBalance falls back to 0 on any problem, while take and add throw when the hook is unavailable
 * and pass reflective failures on to the caller.
 */
package de.branotor.progressionshop.hook;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class EconomyHook {

    private boolean available = false;

    private Object eco = null;

    private Method mGetBalance = null;
    private Method mTakeBalance = null;
    private Method mAddBalance = null;

    public void detect() {
        // Resetting all state first means that a repeated detect, run after the plugin has gone or
        // been disabled, leaves the hook unavailable.
        available = false;
        eco = null;
        mGetBalance = null;
        mTakeBalance = null;
        mAddBalance = null;

        try {
            Plugin p = Bukkit.getPluginManager().getPlugin("ProgressionEconomy");
            if (p == null || !p.isEnabled()) return;

            // ProgressionEconomy#getEco()
            Method getEco = p.getClass().getMethod("getEco");
            Object service = getEco.invoke(p);
            if (service == null) return;

            eco = service;

            Class<?> c = service.getClass();

            mGetBalance = find(c, "getBalance", UUID.class);
            mTakeBalance = find(c, "takeBalance", UUID.class, long.class, String.class, String.class);
            mAddBalance = find(c, "addBalance", UUID.class, long.class, String.class, String.class);

            available = mGetBalance != null && mTakeBalance != null && mAddBalance != null;

        } catch (Throwable ignored) {
            available = false;
        }
    }

    private Method find(Class<?> c, String name, Class<?>... params) {
        try { return c.getMethod(name, params); } catch (Exception ignored) { return null; }
    }

    public boolean isAvailable() { return available; }

    public long getBalance(UUID uuid) {
        if (!available || uuid == null) return 0;
        try {
            Object r = mGetBalance.invoke(eco, uuid);
            // Accepts a Long or any other Number. Null or any other return type reads as 0, as do
            // invocation failures.
            if (r instanceof Long l) return l;
            if (r instanceof Number n) return n.longValue();
        } catch (Exception ignored) {}
        return 0;
    }

    /** returns false unless the economy reports a successful withdrawal */
    public boolean take(UUID uuid, long amount, String reason, String meta) throws Exception {
        if (!available) throw new IllegalStateException("Economy not available");
        // A non-Boolean result also counts as failure. An exception thrown inside the economy
        // arrives wrapped in an InvocationTargetException.
        Object r = mTakeBalance.invoke(eco, uuid, amount, reason, meta);
        if (r instanceof Boolean b) return b;
        return false;
    }

    public void add(UUID uuid, long amount, String reason, String meta) throws Exception {
        if (!available) throw new IllegalStateException("Economy not available");
        // The economy's return value is ignored; only exceptions from invoke signal failure.
        mAddBalance.invoke(eco, uuid, amount, reason, meta);
    }
}
