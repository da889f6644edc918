/*
 * Accessor whose serializer() returns the shared GrowthReactivationOfferDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder100 {
    public final KSerializer serializer() {
        return GrowthReactivationOfferDtoSerializer.INSTANCE;
    }
}
