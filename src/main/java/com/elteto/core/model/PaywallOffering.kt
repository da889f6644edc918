/*
 * Named offering holding its packages, an empty list by default.
 */
package com.elteto.core.model

data class PaywallOffering(
    val identifier: String,
    val packages: List<PaywallPackage> = emptyList(),
)
