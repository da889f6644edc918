/*
 * Carries email and deviceId; purpose defaults to login and platform to android.
 */
package app.network.dto

@f7.g
data class EmailCodeSendRequest(
    val email: String,
    val purpose: String = "login",
    val platform: String = "android",
    val deviceId: String,
)
