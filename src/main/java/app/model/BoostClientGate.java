/*
 * Immutable bundle of three boolean gates with value equality over exactly those three stored
 * flags. hashCode and toString also include a fixed false reported as adsSupported, which has no
 * field and so never affects equals.
 */
package app.model;

public final class BoostClientGate {
   public final boolean adConsentAllowed;
   public final boolean capabilityDeclared;
   public final boolean rejectedByBackend;

   /**
    * Positional order is capabilityDeclared, adConsentAllowed, rejectedByBackend, unlike the field
    * declaration order.
    */
   public BoostClientGate(boolean capabilityDeclared, boolean adConsentAllowed, boolean rejectedByBackend) {
      this.capabilityDeclared = capabilityDeclared;
      this.adConsentAllowed = adConsentAllowed;
      this.rejectedByBackend = rejectedByBackend;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof BoostClientGate) {
            BoostClientGate that = (BoostClientGate)other;
            if (this.capabilityDeclared != (boolean)that.capabilityDeclared || this.adConsentAllowed != (boolean)that.adConsentAllowed || this.rejectedByBackend != (boolean)that.rejectedByBackend) {
               return false;
            }
         } else {
            return false;
         }
      }

      return true;
   }

   public int hashCode() {
      // The fixed false fills the second hash slot; with every flag false the result is 38079808.
      return ((Boolean.hashCode(this.capabilityDeclared) * 31 + Boolean.hashCode(false)) * 31 + Boolean.hashCode(this.adConsentAllowed)) * 31 + Boolean.hashCode(this.rejectedByBackend);
   }

   public String toString() {
      return "BoostClientGate(capabilityDeclared=" + this.capabilityDeclared + ", adsSupported=" + false + ", adConsentAllowed=" + this.adConsentAllowed + ", rejectedByBackend=" + this.rejectedByBackend + ")";
   }
}
