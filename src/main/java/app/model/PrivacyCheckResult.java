/*
 * Records three privacy checks as booleans and grades them into a ProtectionLevel by how many
 * passed: all three give PROTECTED, one or two give PARTIAL, none gives EXPOSED. Equality and
 * hashing compare the three flags one by one.
 */
package app.model;

import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class PrivacyCheckResult {
   public final boolean dnsSecure;
   public final boolean encryptionActive;
   public final boolean ipProtected;

   /**
    * Arguments come in the order ipProtected, dnsSecure, encryptionActive; swapping them changes
    * equality but not the graded level.
    */
   public PrivacyCheckResult(boolean ipProtected, boolean dnsSecure, boolean encryptionActive) {
      this.ipProtected = ipProtected;
      this.dnsSecure = dnsSecure;
      this.encryptionActive = encryptionActive;
   }

   public final ProtectionLevel protectionLevel() {
      // Boxing the flags into one list lets the count below treat every check alike, with no
      // priority among them.
      List checks = CollectionsKt.listOf(new Boolean[]{this.ipProtected, this.dnsSecure, this.encryptionActive});
      boolean empty = checks.isEmpty();
      int passed = 0;
      if (!empty) {
         Iterator iterator = checks.iterator();

         // count the checks that passed
         while(iterator.hasNext()) {
            if ((Boolean)iterator.next() && ++passed < 0) {
               CollectionsKt.throwCountOverflow();
               throw null;
            }
         }
      }

      // Example: ipProtected true, dnsSecure false, encryptionActive true gives passed 2, hence
      // PARTIAL; any count other than 1, 2 or 3 falls to EXPOSED.
      if (passed != 1 && passed != 2) {
         if (passed != 3) {
            return ProtectionLevel.EXPOSED;
         } else {
            return ProtectionLevel.PROTECTED;
         }
      } else {
         return ProtectionLevel.PARTIAL;
      }
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PrivacyCheckResult)) {
         return false;
      } else {
         PrivacyCheckResult that = (PrivacyCheckResult)other;
         if (this.ipProtected != that.ipProtected) {
            return false;
         } else if (this.dnsSecure != that.dnsSecure) {
            return false;
         } else {
            return this.encryptionActive == that.encryptionActive;
         }
      }
   }

   public int hashCode() {
      return (Boolean.hashCode(this.ipProtected) * 31 + Boolean.hashCode(this.dnsSecure)) * 31 + Boolean.hashCode(this.encryptionActive);
   }

   public String toString() {
      return "PrivacyCheckResult(ipProtected=" + this.ipProtected + ", dnsSecure=" + this.dnsSecure + ", encryptionActive=" + this.encryptionActive + ")";
   }
}
