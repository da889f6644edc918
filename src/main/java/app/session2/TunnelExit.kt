package app.session2

/** A tunnel exit with its process id, time and reason. */
data class TunnelExit(
    val pid: Int,
    val timestampMillis: Long,
    val reason: String,
)
