/*
 * Suspending action that does nothing and completes immediately with Unit.
 */
package com.elteto.app

private class DirectPurchaseNoop : suspend () -> Unit {
    override suspend fun invoke() = Unit
}
