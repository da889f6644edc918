/*
 * Returns the shared PromoStatusSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class PromoStatusCompanion {
   public final KSerializer serializer() {
      return PromoStatusSerializer.INSTANCE;
   }
}
