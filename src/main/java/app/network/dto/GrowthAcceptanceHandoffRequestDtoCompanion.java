/*
 * Hands out the shared GrowthAcceptanceHandoffRequestDtoSerializer.INSTANCE through serializer(),
 * for kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class GrowthAcceptanceHandoffRequestDtoCompanion {
    public final KSerializer serializer() {
        return GrowthAcceptanceHandoffRequestDtoSerializer.INSTANCE;
    }
}
