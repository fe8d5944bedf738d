// Stand-in of the server API (stubs/): only what the plug-in calls, no real server behind it.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
    EventPriority priority() default EventPriority.NORMAL;
    /** When true, the handler is skipped for an event that is already cancelled. */
    boolean ignoreCancelled() default false;
}
