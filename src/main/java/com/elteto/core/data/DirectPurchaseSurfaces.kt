/*
 * Fixed PurchaseSurface identifiers for direct Stripe checkout and portal sessions.
 */
package com.elteto.core.data

object DirectPurchaseSurfaces {
    val STRIPE_CHECKOUT = PurchaseSurface("stripe_direct_session")
    val STRIPE_PORTAL = PurchaseSurface("stripe_portal_session")
}
