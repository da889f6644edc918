/*
 * Returns the shared ServerCapabilitiesSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class ServerCapabilitiesCompanion {
   public final KSerializer serializer() {
      return ServerCapabilitiesSerializer.INSTANCE;
   }
}
