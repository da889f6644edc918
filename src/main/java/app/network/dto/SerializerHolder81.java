/*
 * Accessor whose serializer() returns the shared BoostLeaseDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder81 {
    public final KSerializer serializer() {
        return BoostLeaseDtoSerializer.INSTANCE;
    }
}
