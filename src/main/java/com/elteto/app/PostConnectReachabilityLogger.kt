package com.elteto.app

/** Routes post-connect reachability probe messages to [ConnectionSessionCoordinator.debugLog]. */
internal fun postConnectReachabilityLogger(
    coordinator: ConnectionSessionCoordinator,
): (String) -> Unit = coordinator::debugLog
