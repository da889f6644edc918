/*
 * Returns the shared BoostExpiryDeliveryStateSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class BoostExpiryDeliveryStateCompanion {
   public final KSerializer serializer() {
      return BoostExpiryDeliveryStateSerializer.INSTANCE;
   }
}
