/*
 * Fetches the telemetry config once. On any failure it logs only the exception class name and the
 * current UTC time, and does not rethrow.
 */
package app.session2

import java.time.Instant

class ForegroundConfigLoader(
    private val owner: AppContainer,
) {
    suspend fun load() {
        runCatching {
            owner.telemetryConfig.fetch()
        }.onFailure { e ->
            AppLog.sink(
                "SampleCtrlGate",
                "ctrl_config_foreground_failed " +
                    "error=${e::class.java.simpleName} utc=${Instant.now()}",
            )
        }
    }
}
