/*
 * Returns a reference to currentDisconnectNetworkType, which is evaluated on each invocation.
 */
package com.elteto.app

import com.elteto.core.model.DisconnectNetworkType

internal fun ConnectionSessionCoordinator.settleNetworkTypeProvider(): () -> DisconnectNetworkType =
    ::currentDisconnectNetworkType
