/*
 * Returns ProxyTrafficSerializer.INSTANCE, the shared serializer object, typed as KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class ProxyTrafficCountersCompanion {
   public final KSerializer serializer() {
      return ProxyTrafficSerializer.INSTANCE;
   }
}
