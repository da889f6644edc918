/*
 * Accessor whose serializer() returns the shared SharedNodeAcceptanceSessionSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder43 {
    public final KSerializer serializer() {
        return SharedNodeAcceptanceSessionSerializer.INSTANCE;
    }
}
