/*
 * Accessor whose serializer() returns the shared AutoSelectProbeDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder72 {
    public final KSerializer serializer() {
        return AutoSelectProbeDtoSerializer.INSTANCE;
    }
}
