/*
 * Hands out the shared RewardedAdEligibilityDtoSerializer.INSTANCE through serializer(), for
 * kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class RewardedAdEligibilityDtoCompanion {
    public final KSerializer serializer() {
        return RewardedAdEligibilityDtoSerializer.INSTANCE;
    }
}
