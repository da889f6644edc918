/*
 * Returns the shared ServerDisplaySerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class ServerDisplayCompanion {
   public final KSerializer serializer() {
      return ServerDisplaySerializer.INSTANCE;
   }
}
