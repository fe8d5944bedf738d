/*
 * Finds, by reflection and at runtime, an item API plugin's services for identifying and creating
 * custom items. detect must run first. It locates an identity service and a custom-item service,
 * either through the Bukkit ServicesManager using candidate class names or through candidate
 * getters on the plugin's main class. It then selects match, identify and create methods on those
 * services by signature and name. matches, identify and create invoke the cached methods and turn
 * a missing method or any exception into false, an empty Optional or null. The hook counts as
 * available when at least one of the three methods was found.
 */
package de.branotor.progressionshop.hook;

import java.lang.reflect.Method;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public final class ProgressionApiItems {

    private boolean available = false;

    // "identity/resolver" service object discovered at runtime
    private Object identityService = null;

    // item-creation service object (CustomItemService etc.)
    private Object customItemService = null;

    private Method mMatch = null; // boolean matches(ItemStack, String)
    private Method mIdentify = null; // String/Optional<String> identify(ItemStack)

    // create(String, int) / resolve(String, int) / create(String)
    private Method mCreate = null;

    /**
     * Tried in order; the first class that loads and has a registered provider wins.
     */
    private static final String[] ID_SERVICE_CANDIDATES = new String[]{
            "de.branotor.progressionapi.item.ItemIdentityService",
            "de.branotor.progressionapi.item.ItemResolver",
            "de.branotor.progressionapi.item.ItemIdentityResolver",

            // tolerate different naming/namespaces
            "de.branotor.progressionapi.items.ItemIdentityService",
            "de.branotor.progressionapi.items.ItemResolver",
            "de.branotor.progressionapi.items.ItemIdentityResolver"
    };

    // CustomItemService candidates
    private static final String[] CUSTOM_SERVICE_CANDIDATES = new String[]{
            "de.branotor.progressionapi.item.CustomItemService",
            "de.branotor.progressionapi.items.CustomItemService"
    };

    // Method name candidates on ProgressionAPI main class that may provide the resolver object
    private static final String[] MAIN_GETTER_CANDIDATES = new String[]{
            "getItemResolver",
            "getItemResolverService",
            "getItemService",
            "getItemIdentityResolver",
            "getItemIdentityService",
            "getCustomItemService",
            "getCustomItems"
    };

    public void detect() {
        // Everything is cleared first so that a failed re-detection leaves no stale service or
        // method behind.
        available = false;
        identityService = null;
        customItemService = null;

        mMatch = null;
        mIdentify = null;
        mCreate = null;

        // Require ProgressionAPI plugin present and enabled
        try {
            Plugin api = Bukkit.getPluginManager().getPlugin("ProgressionAPI");
            if (api == null || !api.isEnabled()) return;
        } catch (Exception ignored) {
            return;
        }

        // 1) Try Bukkit ServicesManager
        for (String cn : ID_SERVICE_CANDIDATES) {
            // Stops at the first candidate that yields a service; later candidates are not tried.
            Object svc = tryLoadService(cn);
            if (svc != null) {
                identityService = svc;
                break;
            }
        }
        for (String cn : CUSTOM_SERVICE_CANDIDATES) {
            Object svc = tryLoadService(cn);
            if (svc != null) {
                customItemService = svc;
                break;
            }
        }

        // 2) Try ProgressionAPI main class getters
        try {
            // The getters only fill services still missing after the ServicesManager pass. Each
            // result is classified by its lower-case runtime class name. Because a name containing
            // "item" qualifies for both roles, one object, such as one of class ItemServiceImpl,
            // can become both the identity and the custom-item service.
            Plugin api = Bukkit.getPluginManager().getPlugin("ProgressionAPI");
            if (api != null) {
                // Every getter is invoked even after both services are set, and earlier getters in
                // the list take precedence. Getters that are absent or throw are skipped.
                for (String methodName : MAIN_GETTER_CANDIDATES) {
                    try {
                        Method m = api.getClass().getMethod(methodName);
                        Object v = m.invoke(api);
                        if (v == null) continue;

                        String cn = v.getClass().getName().toLowerCase();
                        if (identityService == null && (cn.contains("identity") || cn.contains("resolver") || cn.contains("item"))) {
                            identityService = v;
                        }
                        if (customItemService == null && (cn.contains("custom") || cn.contains("item"))) {
                            customItemService = v;
                        }
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception ignored) {}

        // Detect methods
        if (identityService != null) {
            mMatch = detectMatchMethod(identityService);
            mIdentify = detectIdentifyMethod(identityService);
        }

        if (customItemService != null) {
            // Detect create method on CustomItemService
            mCreate = detectCreateMethod(customItemService);
        }

        // A partial hook still counts as available, for example one with only a create method; the
        // other helpers then return false or empty.
        available = (mMatch != null) || (mIdentify != null) || (mCreate != null);
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Optional helper: check if stack is the item referenced by config "id".
     * Returns false if no identity service exposes a matcher.
     */
    public boolean matches(ItemStack stack, String id) {
        if (stack == null || id == null || id.isBlank()) return false;
        if (mMatch == null || identityService == null) return false;
        try {
            // Only a Boolean true counts as a match; null or any other return gives false.
            Object r = mMatch.invoke(identityService, stack, id);
            return (r instanceof Boolean b) && b;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Optional helper: Identify an ItemStack into its internal config id.
     * @return Optional id string, or empty if unknown/unavailable.
     */
    public Optional<String> identify(ItemStack stack) {
        if (stack == null) return Optional.empty();
        if (mIdentify == null || identityService == null) return Optional.empty();

        try {
            Object r = mIdentify.invoke(identityService, stack);

            // Handles both return shapes the detector accepts: an Optional is unwrapped, then a
            // non-blank String is trimmed, so " sword " comes back as "sword". Blank strings and
            // other values give empty.
            if (r instanceof Optional<?> opt) {
                Object v = opt.orElse(null);
                if (v instanceof String s && !s.isBlank()) return Optional.of(s.trim());
                return Optional.empty();
            }

            if (r instanceof String s && !s.isBlank()) return Optional.of(s.trim());
        } catch (Exception ignored) {}

        return Optional.empty();
    }

    /**
     * Create an ItemStack from internal id + amount.
     */
    public ItemStack create(String id, int amount) {
        if (id == null || id.isBlank()) return null;
        if (mCreate == null || customItemService == null) return null;

        try {
            // Support variants:
            // - create(String)
            // - create(String, int)
            // - resolve(String, int)
            if (mCreate.getParameterCount() == 1) {
                Object r = mCreate.invoke(customItemService, id);
                ItemStack is = unwrapItemStack(r);
                if (is == null) return null;

                // enforce amount
                ItemStack out = is.clone();
                out.setAmount(Math.max(1, amount));
                return out;
            }

            if (mCreate.getParameterCount() == 2) {
                // The amount is clamped to at least 1; the boxed value fits both int and Integer
                // parameters under reflective unboxing.
                Object r = mCreate.invoke(customItemService, id, Math.max(1, amount));
                return unwrapItemStack(r);
            }

            // detectCreateMethod only picks methods with one or two parameters, so other arities
            // end up here.
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Accepts a bare ItemStack or an Optional holding one. Anything else, including an empty
     * Optional, gives null.
     */
    private ItemStack unwrapItemStack(Object r) {
        if (r == null) return null;
        if (r instanceof ItemStack is) return is;

        if (r instanceof Optional<?> opt) {
            Object v = opt.orElse(null);
            if (v instanceof ItemStack is) return is;
        }

        return null;
    }

    /**
     * Returns null when the class is not found or when no provider is registered for it, since
     * ServicesManager.load returns null in that case.
     */
    private Object tryLoadService(String className) {
        try {
            Class<?> c = Class.forName(className);
            return Bukkit.getServicesManager().load(c);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Makes two passes over public methods. The first looks for a boolean (ItemStack, String)
     * method whose lower-case name contains match, isitem or has; the second accepts any method
     * with that signature. getMethods has no defined order, so among several equal candidates in
     * one pass the choice is not fixed.
     */
    private Method detectMatchMethod(Object resolver) {
        Class<?> rc = resolver.getClass();

        // 1) boolean match/isItem/has(ItemStack, String)
        for (Method m : rc.getMethods()) {
            if ((m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)
                    && m.getParameterCount() == 2
                    && ItemStack.class.isAssignableFrom(m.getParameterTypes()[0])
                    && m.getParameterTypes()[1] == String.class) {

                String name = m.getName().toLowerCase();
                if (name.contains("match") || name.contains("isitem") || name.contains("has")) {
                    return m;
                }
            }
        }

        // 2) Any method returning boolean with (ItemStack, String)
        for (Method m : rc.getMethods()) {
            if ((m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)
                    && m.getParameterCount() == 2
                    && ItemStack.class.isAssignableFrom(m.getParameterTypes()[0])
                    && m.getParameterTypes()[1] == String.class) {
                return m;
            }
        }

        return null;
    }

    /**
     * Uses the same two-pass scheme for methods taking a single ItemStack and returning a String
     * or any Optional. The name hints are identify, identity, spec, key and resolve, or exactly
     * id. The Optional's element type is not checked here, so identify filters for a String at
     * call time.
     */
    private Method detectIdentifyMethod(Object resolver) {
        Class<?> rc = resolver.getClass();

        // 1) identify/resolve with (ItemStack) -> String or Optional<String>
        for (Method m : rc.getMethods()) {
            if (m.getParameterCount() != 1
                    || !ItemStack.class.isAssignableFrom(m.getParameterTypes()[0])) {
                continue;
            }

            Class<?> rt = m.getReturnType();
            boolean okReturn = rt == String.class || Optional.class.isAssignableFrom(rt);
            if (!okReturn) continue;

            String name = m.getName().toLowerCase();
            if (name.contains("identify") || name.contains("identity")
                    || name.contains("spec") || name.equals("id") || name.contains("key")
                    || name.contains("resolve")) {
                return m;
            }
        }

        // 2) fallback: any method (ItemStack) -> String/Optional<String>
        for (Method m : rc.getMethods()) {
            if (m.getParameterCount() != 1
                    || !ItemStack.class.isAssignableFrom(m.getParameterTypes()[0])) {
                continue;
            }
            Class<?> rt = m.getReturnType();
            if (rt == String.class || Optional.class.isAssignableFrom(rt)) {
                return m;
            }
        }

        return null;
    }

    /**
     * Runs three passes, each returning its first hit. The first takes named (String, int/Integer)
     * methods, the second named (String) methods, and the last any method of either shape. The
     * name hints are create, get, make and resolve, so a method like getItem(String) also
     * qualifies.
     */
    private Method detectCreateMethod(Object customSvc) {
        Class<?> c = customSvc.getClass();

        // 1) create/get/resolve/make(String, int)
        for (Method m : c.getMethods()) {
            if (!isItemStackOrOptional(m.getReturnType())) continue;

            if (m.getParameterCount() == 2
                    && m.getParameterTypes()[0] == String.class
                    && (m.getParameterTypes()[1] == int.class || m.getParameterTypes()[1] == Integer.class)) {

                String name = m.getName().toLowerCase();
                if (name.contains("create") || name.contains("get") || name.contains("make") || name.contains("resolve")) {
                    return m;
                }
            }
        }

        // 2) create/get/resolve/make(String)
        for (Method m : c.getMethods()) {
            if (!isItemStackOrOptional(m.getReturnType())) continue;

            if (m.getParameterCount() == 1
                    && m.getParameterTypes()[0] == String.class) {

                String name = m.getName().toLowerCase();
                if (name.contains("create") || name.contains("get") || name.contains("make") || name.contains("resolve")) {
                    return m;
                }
            }
        }

        // 3) fallback: ANY returns ItemStack/Optional<ItemStack> with (String) or (String,int)
        for (Method m : c.getMethods()) {
            if (!isItemStackOrOptional(m.getReturnType())) continue;

            if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == String.class) return m;
            if (m.getParameterCount() == 2 && m.getParameterTypes()[0] == String.class
                    && (m.getParameterTypes()[1] == int.class || m.getParameterTypes()[1] == Integer.class)) {
                return m;
            }
        }

        return null;
    }

    /**
     * Any Optional passes here whatever it holds; unwrapItemStack later rejects contents that are
     * not an ItemStack.
     */
    private boolean isItemStackOrOptional(Class<?> rt) {
        if (ItemStack.class.isAssignableFrom(rt)) return true;
        return Optional.class.isAssignableFrom(rt);
    }
}
