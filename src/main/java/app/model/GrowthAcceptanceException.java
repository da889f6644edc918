/*
 * Returns RoutingRuleSerializer.INSTANCE, the shared serializer object, typed as KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class GrowthAcceptanceException {
   public final KSerializer serializer() {
      return RoutingRuleSerializer.INSTANCE;
   }
}
