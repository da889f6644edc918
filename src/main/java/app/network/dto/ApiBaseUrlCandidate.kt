package app.network.dto

/** An API base URL candidate. */
data class ApiBaseUrlCandidate(
    val baseUrl: String,
    val priority: Int,
    val name: String?,
    val builtIn: Boolean,
)
