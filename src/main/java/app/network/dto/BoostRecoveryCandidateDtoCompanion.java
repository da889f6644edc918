/*
 * Hands out the shared BoostRecoveryCandidateDtoSerializer.INSTANCE through serializer(), for
 * kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class BoostRecoveryCandidateDtoCompanion {
    public final KSerializer serializer() {
        return BoostRecoveryCandidateDtoSerializer.INSTANCE;
    }
}
