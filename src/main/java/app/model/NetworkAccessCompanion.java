/*
 * Returns the shared NetworkAccessSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class NetworkAccessCompanion {
   public final KSerializer serializer() {
      return NetworkAccessSerializer.INSTANCE;
   }
}
