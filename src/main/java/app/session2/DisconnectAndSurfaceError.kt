package app.session2

/** Disconnects and surfaces [message] as an error. */
internal data class DisconnectAndSurfaceError(
    val message: String,
)
