/*
 * Returns the shared MonetizationTriggersSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class MonetizationTriggersCompanion {
   public final KSerializer serializer() {
      return MonetizationTriggersSerializer.INSTANCE;
   }
}
