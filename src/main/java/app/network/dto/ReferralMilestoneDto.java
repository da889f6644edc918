/*
 * Immutable kotlinx-serializable value that holds a milestone count, the reward days and a claimed
 * flag. Its constructor rejects input that lacks any of these fields, and equals, hashCode and
 * toString each cover all three.
 */
package app.network.dto;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

/**
 * A single referral milestone with reward and claim status.
 */
@Serializable
public final class ReferralMilestoneDto {

    public static final ReferralMilestoneDtoCompanion Companion = new ReferralMilestoneDtoCompanion();

    public final int count;

    public final int rewardDays;

    public final boolean claimed;

    /**
     * Bit 0 of seen0 marks count, bit 1 marks rewardDays and bit 2 marks claimed, in declaration
     * order. For example, seen0 = 5 fails the mask check because bit 1 is clear, which means
     * rewardDays was not seen.
     */
    public ReferralMilestoneDto(int seen0, int count, int rewardDays, boolean claimed) {
        // All three fields must be present in the serialized form.
        if (7 != (seen0 & 7)) {
            PluginExceptionsKt.throwMissingFieldException(seen0, 7, ReferralMilestoneDtoSerializer.INSTANCE.getDescriptor());
            // throwMissingFieldException itself throws; the throw null only closes this branch
            // under Java's flow rules.
            throw null;
        }
        this.count = count;
        this.rewardDays = rewardDays;
        this.claimed = claimed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ReferralMilestoneDto)) {
            return false;
        }
        ReferralMilestoneDto that = (ReferralMilestoneDto) o;
        return this.count == that.count
                && this.rewardDays == that.rewardDays
                && this.claimed == that.claimed;
    }

    @Override
    public int hashCode() {
        // Example: count 1, rewardDays 7 and claimed true give (1*31+7)*31+1231 = 2409.
        int result = Integer.hashCode(count);
        result = 31 * result + Integer.hashCode(rewardDays);
        result = 31 * result + Boolean.hashCode(claimed);
        return result;
    }

    @Override
    public String toString() {
        return "ReferralMilestoneDto(count=" + count + ", rewardDays=" + rewardDays + ", claimed=" + claimed + ")";
    }
}
