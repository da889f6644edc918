/*
 * Returns the shared BoostGrantSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class BoostGrantCompanion {
   public final KSerializer serializer() {
      return BoostGrantSerializer.INSTANCE;
   }
}
