/*
 * Hands out the shared BoostActivateResponseDtoSerializer.INSTANCE through serializer(), for
 * kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class BoostActivateResponseDtoCompanion {
    public final KSerializer serializer() {
        return BoostActivateResponseDtoSerializer.INSTANCE;
    }
}
