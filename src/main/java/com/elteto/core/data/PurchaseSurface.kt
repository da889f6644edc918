/*
 * Inline wrapper for a purchase surface's wire string, with one predefined value.
 */
package com.elteto.core.data

@JvmInline
value class PurchaseSurface(val wireValue: String) {
    companion object {
        val STORE_BIND: PurchaseSurface = PurchaseSurface("revenuecat_bind")
    }
}
