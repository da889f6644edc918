/*
 * Accessor whose serializer() returns the shared BoostFirstExperienceDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder63 {
    public final KSerializer serializer() {
        return BoostFirstExperienceDtoSerializer.INSTANCE;
    }
}
