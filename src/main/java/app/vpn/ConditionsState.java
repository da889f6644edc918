/*
 * Immutable value holding six boolean flags about tunnel and recovery conditions, with value
 * equality, a matching hash and a readable string form. Equality and hashing both read all six
 * flags, so two states built from the same flags compare equal and hash alike.
 */
package app.vpn;

import hashing.HashCombiner;
import helpers.Country;

public final class ConditionsState {
    public final boolean flagEnabled;
    public final boolean tunnelConnected;
    public final boolean userDisconnected;
    public final boolean stopping;
    public final boolean recoveryInFlight;
    public final boolean recoveryCapReached;

    public ConditionsState(boolean flagEnabled, boolean tunnelConnected, boolean userDisconnected, boolean stopping, boolean recoveryInFlight, boolean recoveryCapReached) {
        this.flagEnabled = flagEnabled;
        this.tunnelConnected = tunnelConnected;
        this.userDisconnected = userDisconnected;
        this.stopping = stopping;
        this.recoveryInFlight = recoveryInFlight;
        this.recoveryCapReached = recoveryCapReached;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // A null argument fails this instanceof test, so equals(null) returns false instead of
        // throwing.
        if (!(other instanceof ConditionsState)) {
            return false;
        }
        ConditionsState conditionsState = (ConditionsState) other;
        return this.flagEnabled == conditionsState.flagEnabled && this.tunnelConnected == conditionsState.tunnelConnected && this.userDisconnected == conditionsState.userDisconnected && this.stopping == conditionsState.stopping && this.recoveryInFlight == conditionsState.recoveryInFlight && this.recoveryCapReached == conditionsState.recoveryCapReached;
    }

    @Override
    public final int hashCode() {
        // Starts from flagEnabled's hash times 31 and folds in tunnelConnected, userDisconnected,
        // stopping and recoveryInFlight, in that order, through HashCombiner.combine with 31. The
        // Boolean hash of recoveryCapReached (1231 for true, 1237 for false) is then added without
        // another multiply. Any field added to equals must also be added here.
        int combined = HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(HashCombiner.combine(Boolean.hashCode(this.flagEnabled) * 31, 31, this.tunnelConnected), 31, this.userDisconnected), 31, this.stopping), 31, this.recoveryInFlight);
        return Boolean.hashCode(this.recoveryCapReached) + combined;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Conditions(flagEnabled=");
        builder.append(this.flagEnabled);
        builder.append(", tunnelConnected=");
        builder.append(this.tunnelConnected);
        builder.append(", userDisconnected=");
        builder.append(this.userDisconnected);
        builder.append(", stopping=");
        builder.append(this.stopping);
        builder.append(", recoveryInFlight=");
        builder.append(this.recoveryInFlight);
        builder.append(", recoveryCapReached=");
        // The last flag and the closing ")" are passed to Country.appendLast, and its return value
        // is the finished string.
        return Country.appendLast(builder, this.recoveryCapReached, ")");
    }
}
