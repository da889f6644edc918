package app.network.dto

import n7.u_2

/**
 * Holds three u_2 instances, one per endpoint policy, picked by property name.
 */
internal data class EndpointPolicyClients(
    val default: u_2,
    val neverReplay: u_2,
    val oneTimeProbe: u_2,
)
