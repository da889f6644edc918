/*
 * Hands out the shared GrowthAcceptanceEnvelopeDtoSerializer.INSTANCE through serializer(), for
 * kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class GrowthAcceptanceEnvelopeDtoCompanion {
    public final KSerializer serializer() {
        return GrowthAcceptanceEnvelopeDtoSerializer.INSTANCE;
    }
}
