/*
 * Reads the lazily created serializer in ProtocolType.serializerLazy, cast to KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class ProtocolTypeCompanion {
   public final KSerializer serializer() {
      return (KSerializer)ProtocolType.serializerLazy.getValue();
   }
}
