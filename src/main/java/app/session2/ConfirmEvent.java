/*
 * An EventMarker value that carries one UploadStatus trigger; equality, hashing and text all
 * depend on that trigger alone.
 */
package app.session2;

import app.billing.UploadStatus;

public final class ConfirmEvent implements EventMarker {

    public final UploadStatus trigger;

    public ConfirmEvent(UploadStatus uploadStatus) {
        super();
        this.trigger = uploadStatus;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ConfirmEvent)) {
            return false;
        }
        ConfirmEvent other = (ConfirmEvent) object;
        // Compares by reference, so two events are equal only when they hold the same UploadStatus
        // instance.
        return this.trigger == other.trigger;
    }

    @Override
    public final int hashCode() {
        // A null trigger makes hashCode throw NullPointerException, while equals and toString
        // still work.
        return this.trigger.hashCode();
    }

    @Override
    public final String toString() {
        return "Confirm(trigger=" + this.trigger + ")";
    }
}
