/*
 * Immutable event carrying a reward day count, stamped at construction with System.nanoTime as its
 * id.
 */
package app.session2;

public final class ReferralSuccessEvent {
    public final long eventId;
    public final int rewardDays;

    public ReferralSuccessEvent(int rewardDays) {
        // Because the id comes from nanoTime, two events built with the same rewardDays normally
        // compare unequal, so each counts as distinct for equals-based deduplication.
        this.eventId = System.nanoTime();
        this.rewardDays = rewardDays;
    }

    public final long getEventId() {
        return this.eventId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReferralSuccessEvent)) {
            return false;
        }
        ReferralSuccessEvent other = (ReferralSuccessEvent) obj;
        if (this.eventId != other.eventId) {
            return false;
        }
        return this.rewardDays == other.rewardDays;
    }

    @Override
    public final int hashCode() {
        // For example, eventId 1 and rewardDays 7 give 1 * 31 + 7 = 38.
        int result = Long.hashCode(this.eventId) * 31;
        return Integer.hashCode(this.rewardDays) + result;
    }

    @Override
    public final String toString() {
        long eventId = this.eventId;
        int rewardDays = this.rewardDays;
        String result = "ReferralSuccessEvent(id=" + eventId + ", rewardDays=" + rewardDays + ")";
        return result;
    }
}
