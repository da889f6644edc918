/*
 * Accessor whose serializer() returns the shared RewardedAdInfoDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder13 {
    public final KSerializer serializer() {
        return RewardedAdInfoDtoSerializer.INSTANCE;
    }
}
