/*
 * Carries one checkout conversion event, where every field except name and entrySource defaults to
 * null.
 */
package app.session2

internal data class DirectConversionEvent(
    val name: CheckoutEvent,
    val entrySource: CheckoutCallbacks?,
    val checkoutVariant: String? = null,
    val stage: AuthStatus? = null,
    val resultCategory: CheckoutBlockReason? = null,
    val errorCategory: CheckoutReason? = null,
    val restoredContext: Boolean? = null,
) {
    /**
     * checkoutVariant is printed only through DirectCheckoutVariant.describe, never as the raw
     * string, and shows a literal null when absent.
     */
    override fun toString(): String =
        "DirectConversionEvent(name=$name, entrySource=$entrySource, checkoutVariant=${checkoutVariant?.let(DirectCheckoutVariant::describe) ?: "null"}, stage=$stage, resultCategory=$resultCategory, errorCategory=$errorCategory, restoredContext=$restoredContext)"
}
