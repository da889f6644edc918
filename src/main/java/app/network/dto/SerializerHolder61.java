/*
 * Accessor whose serializer() returns the shared DirectCheckoutSessionRequestDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder61 {
    public final KSerializer serializer() {
        return DirectCheckoutSessionRequestDtoSerializer.INSTANCE;
    }
}
