/*
 * Accessor whose serializer() returns the shared ProbeTargetsDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder96 {
    public final KSerializer serializer() {
        return ProbeTargetsDtoSerializer.INSTANCE;
    }
}
