/*
 * Accessor whose serializer() returns the shared BoostAdSessionEnvelopeSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder32 {
    public final KSerializer serializer() {
        return BoostAdSessionEnvelopeSerializer.INSTANCE;
    }
}
