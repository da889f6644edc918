/*
 * The purpose field defaults to "login" when the caller or the input omits it.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class EmailCodeResendRequest(val email: String, val purpose: String = "login")
