/*
 * Accessor whose serializer() returns the shared ConnectRequestSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder76 {
    public final KSerializer serializer() {
        return ConnectRequestSerializer.INSTANCE;
    }
}
