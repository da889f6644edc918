/*
 * Hands out ServerLatencyReportDtoSerializer.INSTANCE through serializer(), for kotlinx
 * serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class ServerLatencyReportDtoCompanion {
    public final KSerializer serializer() {
        return ServerLatencyReportDtoSerializer.INSTANCE;
    }
}
