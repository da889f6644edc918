/*
 * Accessor whose serializer() returns the shared RewardedAdStatusDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder22 {
    public final KSerializer serializer() {
        return RewardedAdStatusDtoSerializer.INSTANCE;
    }
}
