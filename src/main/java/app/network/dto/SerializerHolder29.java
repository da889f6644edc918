/*
 * Accessor whose serializer() returns the shared GrowthConnectionChallengeDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder29 {
    public final KSerializer serializer() {
        return GrowthConnectionChallengeDtoSerializer.INSTANCE;
    }
}
