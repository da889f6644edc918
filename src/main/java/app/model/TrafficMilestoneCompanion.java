/*
 * Reads the lazily created serializer in TrafficMilestone.serializerLazy, cast to KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class TrafficMilestoneCompanion {
   public final KSerializer serializer() {
      return (KSerializer)TrafficMilestone.serializerLazy.getValue();
   }
}
