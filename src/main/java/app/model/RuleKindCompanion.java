/*
 * Reads the lazily created serializer in RuleKind.serializerLazy, cast to KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class RuleKindCompanion {
   public final KSerializer serializer() {
      return (KSerializer)RuleKind.serializerLazy.getValue();
   }
}
