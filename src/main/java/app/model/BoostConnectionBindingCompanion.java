/*
 * Returns the shared BoostConnectionBindingSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class BoostConnectionBindingCompanion {
   public final KSerializer serializer() {
      return BoostConnectionBindingSerializer.INSTANCE;
   }
}
