/*
 * Package term kinds; PaywallPackage uses CUSTOM as its default, and annual then monthly are
 * preferred.
 */
package com.elteto.core.model

enum class PaywallPackageType {
    WEEKLY,
    MONTHLY,
    THREE_MONTH,
    SIX_MONTH,
    ANNUAL,
    LIFETIME,
    CUSTOM,
}
