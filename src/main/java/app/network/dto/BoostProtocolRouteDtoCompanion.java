/*
 * Hands out BoostProtocolRouteDtoSerializer.INSTANCE through serializer(), for kotlinx
 * serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class BoostProtocolRouteDtoCompanion {
    public final KSerializer serializer() {
        return BoostProtocolRouteDtoSerializer.INSTANCE;
    }
}
