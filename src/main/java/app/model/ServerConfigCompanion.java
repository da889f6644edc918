/*
 * Returns the shared ServerConfigSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class ServerConfigCompanion {
   public final KSerializer serializer() {
      return ServerConfigSerializer.INSTANCE;
   }
}
