/*
 * Returns the shared ServerDisplayNamingSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class ServerDisplayNamingCompanion {
   public final KSerializer serializer() {
      return ServerDisplayNamingSerializer.INSTANCE;
   }
}
