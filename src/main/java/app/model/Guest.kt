package app.model

/**
 * serverDeviceId may be null while deviceId is always set; authGeneration comes from
 * AccountSource.
 */
data class Guest(
    val jwt: String,
    val deviceId: String,
    val serverDeviceId: String?,
    override val authGeneration: Long
) : AccountSource
