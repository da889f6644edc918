/*
 * Returns the shared GrowthConversionSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class GrowthConversionCompanion {
   public final KSerializer serializer() {
      return GrowthConversionSerializer.INSTANCE;
   }
}
