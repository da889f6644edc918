/*
 * Accessor whose serializer() returns the shared SharedNodeQualityProbeDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder94 {
    public final KSerializer serializer() {
        return SharedNodeQualityProbeDtoSerializer.INSTANCE;
    }
}
