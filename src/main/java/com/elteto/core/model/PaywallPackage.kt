/*
 * One package with product id, title and price text; its type defaults to CUSTOM.
 */
package com.elteto.core.model

data class PaywallPackage(
    val identifier: String,
    val productId: String,
    val title: String,
    val priceText: String,
    val packageType: PaywallPackageType = PaywallPackageType.CUSTOM,
)
