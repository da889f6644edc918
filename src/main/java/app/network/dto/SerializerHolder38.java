/*
 * Accessor whose serializer() returns the shared GrowthConnectionVerificationRequestDtoSerializer
 * kotlinx serializer instance.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder38 {
    public final KSerializer serializer() {
        return GrowthConnectionVerificationRequestDtoSerializer.INSTANCE;
    }
}
