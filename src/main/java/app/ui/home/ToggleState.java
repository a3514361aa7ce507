/*
 * Immutable holder of a single enabled flag set at construction.
 */
package app.ui.home;

public final class ToggleState {
    public final boolean enabled;

    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }
}
