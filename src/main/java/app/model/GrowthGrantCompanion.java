/*
 * Returns the shared GrowthGrantSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class GrowthGrantCompanion {
   public final KSerializer serializer() {
      return GrowthGrantSerializer.INSTANCE;
   }
}
