/*
 * Suspending check that returns true on every call, with no conditions.
 */
package com.elteto.app

private class DirectPurchaseAccepted : suspend () -> Boolean {
    override suspend fun invoke(): Boolean = true
}
