/*
 * Returns the shared ServerQualitySerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class ServerQualityCompanion {
   public final KSerializer serializer() {
      return ServerQualitySerializer.INSTANCE;
   }
}
