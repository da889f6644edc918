/*
 * Accessor whose serializer() returns the shared BoostAdSessionCreateRequestSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder06 {
    public final KSerializer serializer() {
        return BoostAdSessionCreateRequestSerializer.INSTANCE;
    }
}
