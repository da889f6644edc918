/*
 * Accessor whose serializer() returns the shared ModelSerializer75 kotlinx serializer instance.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder75 {
    public final KSerializer serializer() {
        return ModelSerializer75.INSTANCE;
    }
}
