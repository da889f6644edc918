/*
 * Accessor whose serializer() returns the shared FeedbackRequestDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder37 {
    public final KSerializer serializer() {
        return FeedbackRequestDtoSerializer.INSTANCE;
    }
}
