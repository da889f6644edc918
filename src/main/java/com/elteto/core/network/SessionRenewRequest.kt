/*
 * Request body that sends the device identifier under the JSON key device_id.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionRenewRequest(
    @SerialName("device_id") val deviceId: String
)
