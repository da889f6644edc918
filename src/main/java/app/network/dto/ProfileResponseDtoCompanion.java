/*
 * Hands out ProfileResponseDtoSerializer.INSTANCE through serializer(), for kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class ProfileResponseDtoCompanion {
    public final KSerializer serializer() {
        return ProfileResponseDtoSerializer.INSTANCE;
    }
}
