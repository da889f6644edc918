/*
 * Accessor whose serializer() returns the shared FeatureFlagsDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder28 {
    public final KSerializer serializer() {
        return FeatureFlagsDtoSerializer.INSTANCE;
    }
}
