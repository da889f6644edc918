/*
 * Pairs an app-config failure, null when absent, with an untyped server result.
 */
package app.bootstrap

data class ConfigThenServersResult(
    val appConfigFailure: Throwable?,
    val serverResult: Any?
)
