/*
 * Reads the lazily created serializer in RuleDetail.serializerLazy, cast to KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class RuleDetailCompanion {
   public final KSerializer serializer() {
      return (KSerializer)RuleDetail.serializerLazy.getValue();
   }
}
