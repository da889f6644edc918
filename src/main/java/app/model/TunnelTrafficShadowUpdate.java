/*
 * Immutable result pairing a session byte count with a TrafficMilestone and a persist flag, with
 * equality over all three.
 */
package app.model;

public final class TunnelTrafficShadowUpdate {
   public final TrafficMilestone milestone;
   public final boolean shouldPersist;
   public final long sessionBytes;

   /**
    * Arguments are stored as given, in the order sessionBytes, milestone, shouldPersist.
    */
   public TunnelTrafficShadowUpdate(long sessionBytes, TrafficMilestone milestone, boolean shouldPersist) {
      this.sessionBytes = sessionBytes;
      this.milestone = milestone;
      this.shouldPersist = shouldPersist;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof TunnelTrafficShadowUpdate)) {
         return false;
      } else {
         TunnelTrafficShadowUpdate that = (TunnelTrafficShadowUpdate)other;
         if (this.sessionBytes != that.sessionBytes) {
            return false;
         } else if (this.milestone != that.milestone) {
            return false;
         } else {
            return this.shouldPersist == that.shouldPersist;
         }
      }
   }

   public int hashCode() {
      // Unlike equals, this calls milestone.hashCode(), so a null milestone throws here.
      return (Long.hashCode(this.sessionBytes) * 31 + this.milestone.hashCode()) * 31 + Boolean.hashCode(this.shouldPersist);
   }

   public String toString() {
      return "TunnelTrafficShadowUpdate(sessionBytes=" + this.sessionBytes + ", milestone=" + this.milestone + ", shouldPersist=" + this.shouldPersist + ")";
   }
}
