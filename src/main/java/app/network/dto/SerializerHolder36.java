/*
 * Accessor whose serializer() returns the shared AutoSelectParallelProbeDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder36 {
    public final KSerializer serializer() {
        return AutoSelectParallelProbeDtoSerializer.INSTANCE;
    }
}
