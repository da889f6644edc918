/*
 * Closed set of node provisioning outcomes: only Ready carries a VpnNodeConfig, and all others are
 * singletons except ProvisioningFailed.
 */
package com.elteto.core.model

sealed interface NodeProvisioningResult {
    data class Ready(val config: VpnNodeConfig) : NodeProvisioningResult
    data object NodeUnavailable : NodeProvisioningResult
    data object UpgradeRequired : NodeProvisioningResult
    data object FairUseThrottled : NodeProvisioningResult
    data object ExternalNodeOffline : NodeProvisioningResult
    data object TrafficExceeded : NodeProvisioningResult
    /**
     * A failure may carry no text, because the message defaults to null.
     */
    data class ProvisioningFailed(val message: String? = null) : NodeProvisioningResult
}
