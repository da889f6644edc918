/*
 * An immutable value holding a SessionRecoveryCause trigger, a method name, an elapsed time in
 * milliseconds and three flags. Equality, hashing and toString cover all six fields, so two
 * outcomes are equal only when every field matches. shouldReport combines the stored telemetry
 * flag with a flag from the caller.
 */
package app.session2;

public final class LadderOutcome {
    public final String method;
    public final SessionRecoveryCause trigger;
    public final long elapsedMillis;
    public final boolean automaticMode;
    public final boolean switched;
    public final boolean telemetryReported;

    public LadderOutcome(SessionRecoveryCause trigger, String method, long elapsedMillis, boolean automaticMode, boolean switched, boolean telemetryReported) {
        this.trigger = trigger;
        this.method = method;
        this.elapsedMillis = elapsedMillis;
        this.automaticMode = automaticMode;
        this.switched = switched;
        this.telemetryReported = telemetryReported;
    }

    public final boolean getAutomaticMode() {
        return automaticMode;
    }

    public final long getElapsedMillis() {
        return elapsedMillis;
    }

    public final String getMethod() {
        return method;
    }

    public final boolean getSwitched() {
        return switched;
    }

    public final SessionRecoveryCause getTrigger() {
        return trigger;
    }

    @Override
    public final boolean equals(Object object) {
        LadderOutcome other;
        if (this == object) {
            return true;
        }
        if (!(object instanceof LadderOutcome)) {
            return false;
        }
        other = (LadderOutcome) object;
        // trigger is compared with == by reference. method is dereferenced, so a null method makes
        // equals throw NullPointerException.
        return trigger == other.trigger && method.equals(other.method) && elapsedMillis == other.elapsedMillis
                && automaticMode == other.automaticMode && switched == other.switched
                && telemetryReported == other.telemetryReported;
    }

    /**
     * Returns true only when neither flag is set: with telemetryReported false and reported false
     * it gives true, and if either is true it gives false.
     */
    public final boolean shouldReport(boolean reported) {
        return !telemetryReported && !reported;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with the multiplier 31; a null trigger or method
        // throws NullPointerException here.
        int result = (trigger.hashCode() * 31 + method.hashCode()) * 31;
        result = (result + Long.hashCode(elapsedMillis)) * 31;
        result = (result + Boolean.hashCode(automaticMode)) * 31;
        result = (result + Boolean.hashCode(switched)) * 31;
        return Boolean.hashCode(telemetryReported) + result;
    }

    @Override
    public final String toString() {
        StringBuilder str_1 = new StringBuilder("LadderOutcome(trigger=");
        str_1.append(trigger);
        str_1.append(", method=");
        str_1.append(method);
        str_1.append(", elapsedMillis=");
        str_1.append(elapsedMillis);
        str_1.append(", automaticMode=");
        str_1.append(automaticMode);
        str_1.append(", switched=");
        str_1.append(switched);
        str_1.append(", telemetryReported=");
        str_1.append(telemetryReported);
        str_1.append(")");
        return str_1.toString();
    }
}
