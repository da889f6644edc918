/*
 * Serializable request body holding one int, milestoneCount; equals and hashCode use that field
 * alone, and Companion supplies ReferralClaimRequestSerializer.
 */
package app.network.dto;

import kotlin.KotlinNothingValueException;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class ReferralClaimRequest {
    public static final SerializerHolder71 Companion = new SerializerHolder71();
    public final int milestoneCount;

    /**
     * Deserialization constructor: bit 0 of mask i marks milestoneCount as present. With i = 1 the
     * constructor stores i2; with i = 0 it fails through throwMissingFieldException.
     */
    public ReferralClaimRequest(int i, int i2) {
        if (1 == (i & 1)) {
            this.milestoneCount = i2;
        } else {
            PluginExceptionsKt.throwMissingFieldException(i, 1, ReferralClaimRequestSerializer.INSTANCE.getDescriptor());
            // Reached only if throwMissingFieldException returns; it lets Java see that this
            // branch ends.
            throw new KotlinNothingValueException();
        }
    }

    public ReferralClaimRequest(int i) {
        this.milestoneCount = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReferralClaimRequest)) {
            return false;
        }
        return this.milestoneCount == ((ReferralClaimRequest) obj).milestoneCount;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.milestoneCount);
    }

    @Override
    public final String toString() {
        return "ReferralClaimRequestDto(milestoneCount=" + this.milestoneCount + ")";
    }
}
