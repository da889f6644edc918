/*
 * Accessor whose serializer() returns the shared AutoSelectCandidateDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder27 {
    public final KSerializer serializer() {
        return AutoSelectCandidateDtoSerializer.INSTANCE;
    }
}
