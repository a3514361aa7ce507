/*
 * Holds process-wide static state: an enabled flag, a lock object and a listener set.
 */
package app.ui.home;

import java.util.LinkedHashSet;

public abstract class SharedState {
    public static boolean enabled;
    public static final Object LOCK = new Object();
    public static final LinkedHashSet listeners = new LinkedHashSet();
}
