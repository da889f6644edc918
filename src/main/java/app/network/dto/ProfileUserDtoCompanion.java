/*
 * Hands out ProfileUserDtoSerializer.INSTANCE through serializer(), for kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class ProfileUserDtoCompanion {
    public final KSerializer serializer() {
        return ProfileUserDtoSerializer.INSTANCE;
    }
}
