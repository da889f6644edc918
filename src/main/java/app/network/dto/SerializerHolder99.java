/*
 * Accessor whose serializer() returns the shared GrowthAcceptanceBindingRequestDtoSerializer
 * kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder99 {
    public final KSerializer serializer() {
        return GrowthAcceptanceBindingRequestDtoSerializer.INSTANCE;
    }
}
