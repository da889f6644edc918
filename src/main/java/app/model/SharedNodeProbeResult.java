/*
 * Immutable pair of accepted and verified flags with value equality over both.
 */
package app.model;

public final class SharedNodeProbeResult {
   public final boolean accepted;
   public final boolean verified;

   /**
    * Argument order is accepted then verified; no consistency between the two is enforced.
    */
   public SharedNodeProbeResult(boolean accepted, boolean verified) {
      this.accepted = accepted;
      this.verified = verified;
   }

   /**
    * Only accepted has a getter; verified is read through its public final field.
    */
   public final boolean getAccepted() {
      return this.accepted;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SharedNodeProbeResult)) {
         return false;
      } else {
         SharedNodeProbeResult that = (SharedNodeProbeResult)other;
         if (this.accepted != (boolean)that.accepted) {
            return false;
         } else {
            return this.verified == (boolean)that.verified;
         }
      }
   }

   public int hashCode() {
      // Example: accepted true and verified false give 1231 * 31 + 1237 = 39398.
      return Boolean.hashCode(this.accepted) * 31 + Boolean.hashCode(this.verified);
   }

   public String toString() {
      return "SharedNodeProbeResult(accepted=" + this.accepted + ", verified=" + this.verified + ")";
   }
}
