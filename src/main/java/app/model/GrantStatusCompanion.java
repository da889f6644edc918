/*
 * Reads the lazily created serializer in GrantStatus.serializerLazy, cast to KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class GrantStatusCompanion {
   public final KSerializer serializer() {
      return (KSerializer)GrantStatus.serializerLazy.getValue();
   }
}
