/*
 * Hands out the shared DedicatedNodeEnvelopeDtoSerializer.INSTANCE through serializer(), for
 * kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class DedicatedNodeEnvelopeDtoCompanion {
    public final KSerializer serializer() {
        return DedicatedNodeEnvelopeDtoSerializer.INSTANCE;
    }
}
