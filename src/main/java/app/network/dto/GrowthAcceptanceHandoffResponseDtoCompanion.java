/*
 * Hands out the shared GrowthAcceptanceHandoffResponseDtoSerializer.INSTANCE through serializer(),
 * for kotlinx serialization, each call.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class GrowthAcceptanceHandoffResponseDtoCompanion {
    public final KSerializer serializer() {
        return GrowthAcceptanceHandoffResponseDtoSerializer.INSTANCE;
    }
}
