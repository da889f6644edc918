/*
 * Accessor whose serializer() returns the shared ReferralBindResponseDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder62 {
    public final KSerializer serializer() {
        return ReferralBindResponseDtoSerializer.INSTANCE;
    }
}
