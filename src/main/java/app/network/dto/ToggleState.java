/*
 * Pairs a final enabled value with a mutable volatile pending flag whose writes other threads see.
 */
package app.network.dto;

public final class ToggleState {
    public volatile boolean pending;
    public final boolean enabled;

    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }
}
