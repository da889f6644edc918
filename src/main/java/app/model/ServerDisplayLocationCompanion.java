/*
 * Returns the shared ServerDisplayLocationSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class ServerDisplayLocationCompanion {
   public final KSerializer serializer() {
      return ServerDisplayLocationSerializer.INSTANCE;
   }
}
