/*
 * Value holding the seconds until the next retry, a list of actions and whether retrying is
 * automatic, with equality, hashing and text derived from all three fields.
 */
package app.session2;

import app.update.MiscHelpersKt;
import java.util.ArrayList;

public final class LadderRetryUi {

    /**
     * Must be non-null, because equals and hashCode call methods on it; element order counts in
     * equality.
     */
    public final ArrayList actions;

    public final boolean automaticRetry;

    public final int nextRetryInSeconds;

    public LadderRetryUi(int nextRetryInSeconds, ArrayList actions, boolean automaticRetry) {
        this.nextRetryInSeconds = nextRetryInSeconds;
        this.actions = actions;
        this.automaticRetry = automaticRetry;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LadderRetryUi)) {
            return false;
        }
        LadderRetryUi ladderRetryUi = (LadderRetryUi)obj;
        return this.nextRetryInSeconds == ladderRetryUi.nextRetryInSeconds && this.actions.equals(ladderRetryUi.actions) && this.automaticRetry == ladderRetryUi.automaticRetry;
    }

    public final int hashCode() {
        // Combines as (seconds*31 + actions.hashCode())*31 + Boolean.hashCode(flag); e.g. 5
        // seconds, an empty list (hash 1) and true give (155+1)*31+1231 = 6067.
        return Boolean.hashCode(this.automaticRetry) + ((this.actions.hashCode() + (Integer.hashCode(this.nextRetryInSeconds) * 31)) * 31);
    }

    public final String toString() {
        return MiscHelpersKt.appendBooleanAndBuild(new StringBuilder("LadderRetryUi(nextRetryInSeconds=").append(this.nextRetryInSeconds).append(", actions=").append(this.actions).append(", automaticRetry="), this.automaticRetry, ")");
    }
}
