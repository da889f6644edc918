package app.model

/** This device holds a live session. */
data class Authenticated(
    val jwt: String,
    val userId: String,
    val email: String,
    /** Server-side id of this device, if known. */
    val serverDeviceId: String?,
    /** Generation counter of the authentication state. */
    val authGeneration: Long
) : AccountSource
