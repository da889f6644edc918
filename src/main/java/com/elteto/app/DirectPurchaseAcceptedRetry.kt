/*
 * Suspending retry check that returns true on each invocation, unconditionally.
 */
package com.elteto.app

private class DirectPurchaseAcceptedRetry : suspend () -> Boolean {
    override suspend fun invoke(): Boolean = true
}
