/*
 * Holds sync and entitlement flags plus optional plan name, expiry and product.
 */
package app.model

data class RevenueCatBindResult(
    val synced: Boolean,
    val activeEntitlement: Boolean,
    val planName: String?,
    val planExpiresAt: String?,
    val productIdentifier: String?,
)
