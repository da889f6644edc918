/*
 * Accessor whose serializer() returns the shared FeedbackResponseDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder46 {
    public final KSerializer serializer() {
        return FeedbackResponseDtoSerializer.INSTANCE;
    }
}
