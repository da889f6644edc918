/*
 * Accessor whose serializer() returns the shared DirectCheckoutSessionResponseDtoSerializer
 * kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder70 {
    public final KSerializer serializer() {
        return DirectCheckoutSessionResponseDtoSerializer.INSTANCE;
    }
}
