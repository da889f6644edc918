/*
 * Returns DisconnectReportSerializer.INSTANCE, the shared serializer object, typed as KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class PendingTrafficDisconnectReportCompanion {
   public final KSerializer serializer() {
      return DisconnectReportSerializer.INSTANCE;
   }
}
