/*
 * Returns the shared ServerDisplayReliabilitySerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class ServerDisplayReliabilityCompanion {
   public final KSerializer serializer() {
      return ServerDisplayReliabilitySerializer.INSTANCE;
   }
}
