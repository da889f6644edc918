/*
 * Returns the shared RoutingTemplateSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class RoutingTemplateCompanion {
   public final KSerializer serializer() {
      return RoutingTemplateSerializer.INSTANCE;
   }
}
