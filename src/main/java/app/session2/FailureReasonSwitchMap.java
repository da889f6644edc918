/*
 * Builds, once at class initialization, an int table sized to the number of FailureReason
 * constants, for use by switches over that enum.
 */
package app.session2;

import app.model.FailureReason;

// Ordinal lookup table for switches over FailureReason.
public abstract class FailureReasonSwitchMap {
    public static final int[] $SwitchMap$app$model$FailureReason;

    static {
        // Slots 0 and 1 get 1 and 2 and every other slot stays 0; these indexes are written
        // directly, so FailureReason needs at least two constants.
        int[] reasons = new int[FailureReason.values().length];
        try {
            FailureReason reason = FailureReason.TCP_TIMEOUT;
            reasons[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            FailureReason reason = FailureReason.TCP_TIMEOUT;
            reasons[1] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$model$FailureReason = reasons;
    }
}
