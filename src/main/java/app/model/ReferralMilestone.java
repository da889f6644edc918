/*
 * Immutable, @Serializable referral milestone made of a count, reward days and a claimed flag,
 * compared by all three. Unlike the zero-filling mask constructor of ProxyTrafficCounters, its
 * presence-mask constructor demands every field.
 */
package app.model;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
public final class ReferralMilestone {
   public static final ReferralMilestoneCompanion Companion = new ReferralMilestoneCompanion();
   public final boolean claimed;
   public final int count;
   public final int rewardDays;

   /**
    * Direct constructor for callers that already hold every value; it performs no checks.
    */
   public ReferralMilestone(int count, int rewardDays, boolean claimed) {
      this.count = count;
      this.rewardDays = rewardDays;
      this.claimed = claimed;
   }

   /**
    * All three low bits must be set: seenMask 3, with claimed missing, gives 3 & 7 = 3 and fails,
    * while higher bits are ignored, so 15 passes. A failure is reported through
    * throwMissingFieldException with the serializer's descriptor.
    */
   public ReferralMilestone(int seenMask, int count, int rewardDays, boolean claimed) {
      if (7 == (seenMask & 7)) {
         this.count = count;
         this.rewardDays = rewardDays;
         this.claimed = claimed;
      } else {
         PluginExceptionsKt.throwMissingFieldException(seenMask, 7, ReferralMilestoneSerializer.INSTANCE.getDescriptor());
         throw null;
      }
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ReferralMilestone)) {
         return false;
      } else {
         ReferralMilestone that = (ReferralMilestone)other;
         if (this.count != that.count) {
            return false;
         } else if (this.rewardDays != that.rewardDays) {
            return false;
         } else {
            return this.claimed == (boolean)that.claimed;
         }
      }
   }

   public int hashCode() {
      return (Integer.hashCode(this.count) * 31 + Integer.hashCode(this.rewardDays)) * 31 + Boolean.hashCode(this.claimed);
   }

   public String toString() {
      return "ReferralMilestone(count=" + this.count + ", rewardDays=" + this.rewardDays + ", claimed=" + this.claimed + ")";
   }
}
