/*
 * Exposes the bootstrap classifier's reachability check as a suspend function; every call asks the
 * classifier again.
 */
package com.elteto.app

import com.elteto.feature.bootstrap.BootstrapNetworkClassifier

/** Indicates whether the service is reachable. */
internal class ServerListServiceReachable(private val classifier: BootstrapNetworkClassifier) :
    suspend () -> Boolean {
    override suspend fun invoke(): Boolean = classifier.serviceReachable()
}
