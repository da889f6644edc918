/*
 * Accessor whose serializer() returns the shared ClientReportingDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder50 {
    public final KSerializer serializer() {
        return ClientReportingDtoSerializer.INSTANCE;
    }
}
