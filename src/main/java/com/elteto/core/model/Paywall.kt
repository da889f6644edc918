/*
 * Chooses a package: first annual, else first monthly, else first entry; null if the list is
 * empty.
 */
package com.elteto.core.model

fun List<PaywallPackage>.preferredPaywallPackage(): PaywallPackage? {
    return firstOrNull { it.packageType == PaywallPackageType.ANNUAL }
        ?: firstOrNull { it.packageType == PaywallPackageType.MONTHLY }
        ?: firstOrNull()
}
