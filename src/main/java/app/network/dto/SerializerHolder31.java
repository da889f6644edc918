/*
 * Accessor whose serializer() returns the shared SessionRenewRequestSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder31 {
    public final KSerializer serializer() {
        return SessionRenewRequestSerializer.INSTANCE;
    }
}
