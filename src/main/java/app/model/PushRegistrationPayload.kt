/*
 * Device push-registration data, in which platform defaults to android and every other field must
 * be supplied.
 */
package app.model

data class PushRegistrationPayload(
    val token: String,
    val platform: String = "android",
    val deviceId: String,
    val pushEnabled: Boolean,
    val appVersion: String,
    val appBuild: Int,
    val locale: String,
    val authorizationStatus: AuthorizationStatus,
    val capabilities: List<String>,
)
