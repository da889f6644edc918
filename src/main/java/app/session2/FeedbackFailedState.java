/*
 * Immutable failure state for a feedback submission, carrying one flag. Equality is by value, so
 * two instances with the same tooLarge compare equal.
 */
package app.session2;

import app.update.MiscHelpersKt;

/** Feedback submission failed; {@code tooLarge} marks a submission that was too large */
public final class FeedbackFailedState implements ActionState {
    public final boolean tooLarge;

    public FeedbackFailedState(boolean tooLarge) {
        this.tooLarge = tooLarge;
    }

    @Override
    public final boolean equals(Object o) {
        // Identity returns true at once. Otherwise only another FeedbackFailedState with the same
        // flag is equal, and null is never equal.
        if (this != o) {
            if (o instanceof FeedbackFailedState) {
                FeedbackFailedState other = (FeedbackFailedState) o;
                if (tooLarge == other.tooLarge) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Consistent with equals: equal flags give the same hash (1231 for true, 1237 for false).
        return Boolean.hashCode(tooLarge);
    }

    @Override
    public final String toString() {
        return MiscHelpersKt.finishToString(new StringBuilder("FeedbackFailed(tooLarge="), tooLarge, ")");
    }
}
