/*
 * Hands out the shared GrowthAcceptanceBindingResponseDtoSerializer.INSTANCE through serializer(),
 * for kotlinx serialization, each call.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class GrowthAcceptanceBindingResponseDtoCompanion {
    public final KSerializer serializer() {
        return GrowthAcceptanceBindingResponseDtoSerializer.INSTANCE;
    }
}
