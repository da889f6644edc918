/*
 * Suspends on the network observer's bootstrap check and returns whether the internet is
 * reachable.
 */
package com.elteto.app

private class InternetReachabilityProbe(private val container: AppContainer) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean = container.networkTypeObserver.bootstrapInternetReachable()
}
