/*
 * Serializable body holding just the device identifier for renewing a session.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SessionRenewRequest(val deviceId: String)
