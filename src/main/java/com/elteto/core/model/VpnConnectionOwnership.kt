/*
 * Two serializable ownership kinds for a VPN connection.
 */
package com.elteto.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class VpnConnectionOwnership {
    /**
     * Encoded data uses these snake_case names, not the constant names.
     */
    @SerialName("manual_runtime")
    MANUAL_RUNTIME,

    @SerialName("automatic_application")
    AUTOMATIC_APPLICATION,
}
