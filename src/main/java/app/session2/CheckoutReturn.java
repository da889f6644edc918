/*
 * Marker carrying one CheckoutOutcome, with equality, hash and text all derived from that field.
 */
package app.session2;

public final class CheckoutReturn implements ActionMarker {
    public final CheckoutOutcome result;

    public CheckoutReturn(CheckoutOutcome checkoutOutcome) {
        this.result = checkoutOutcome;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Outcomes are compared with ==, so two distinct outcome objects never count as equal
        // here.
        return (obj instanceof CheckoutReturn) && this.result == ((CheckoutReturn) obj).result;
    }

    @Override
    public final int hashCode() {
        return this.result.hashCode();
    }

    @Override
    public final String toString() {
        return "CheckoutReturn(result=" + this.result + ")";
    }
}
