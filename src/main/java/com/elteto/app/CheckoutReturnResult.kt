/*
 * Maps checkout return outcomes to and from their lowercase wire strings.
 */
package com.elteto.app

internal enum class CheckoutReturnResult(val wireValue: String) {
    SUCCESS("success"),
    CANCEL("cancel"),
    PORTAL("portal");

    companion object {
        /**
         * Matching is exact and case-sensitive, so any unknown string yields null.
         */
        fun fromWireValue(value: String): CheckoutReturnResult? =
            entries.firstOrNull { it.wireValue == value }
    }
}
