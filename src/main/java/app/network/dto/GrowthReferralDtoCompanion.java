/*
 * Hands out GrowthReferralDtoSerializer.INSTANCE through serializer(), for kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class GrowthReferralDtoCompanion {
    public final KSerializer serializer() {
        return GrowthReferralDtoSerializer.INSTANCE;
    }
}
