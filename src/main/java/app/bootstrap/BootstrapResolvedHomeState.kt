/*
 * Internal bootstrap outcome: status text, session summary, server count, optional error.
 */
package app.bootstrap

internal data class BootstrapResolvedHomeState(
    val statusLine: String,
    val sessionSummary: String,
    val serverCount: Int,
    val errorMessage: String? = null
)
