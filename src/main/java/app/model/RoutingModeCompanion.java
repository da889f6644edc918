package app.model;

import kotlinx.serialization.KSerializer;

public final class RoutingModeCompanion {
   /**
    * Reads the value held in RoutingMode.serializerLazy, and the cast gives it the KSerializer
    * type.
    */
   public final KSerializer serializer() {
      return (KSerializer)RoutingMode.serializerLazy.getValue();
   }
}
