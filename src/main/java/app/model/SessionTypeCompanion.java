/*
 * Reads the lazily created serializer in SessionType.serializerLazy, cast to KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class SessionTypeCompanion {
   public final KSerializer serializer() {
      return (KSerializer)SessionType.serializerLazy.getValue();
   }
}
