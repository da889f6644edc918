/*
 * Accessor whose serializer() returns the shared ReferralStatusDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder80 {
    public final KSerializer serializer() {
        return ReferralStatusDtoSerializer.INSTANCE;
    }
}
