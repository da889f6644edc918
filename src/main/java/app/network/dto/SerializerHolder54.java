/*
 * Accessor whose serializer() returns the shared ReferralBindRequestDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder54 {
    public final KSerializer serializer() {
        return ReferralBindRequestDtoSerializer.INSTANCE;
    }
}
