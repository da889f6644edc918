/*
 * Returns the shared ClientReportingConfigSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class ClientReportingConfigCompanion {
   public final KSerializer serializer() {
      return ClientReportingConfigSerializer.INSTANCE;
   }
}
