/*
 * Accessor whose serializer() returns the shared ReferralMilestoneDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder97 {
    public final KSerializer serializer() {
        return ReferralMilestoneDtoSerializer.INSTANCE;
    }
}
