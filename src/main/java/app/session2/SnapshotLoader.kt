/*
 * Loads the telemetry configuration and returns only its extra flags.
 */
package app.session2

class SnapshotLoader(
    private val owner: AppContainer
) {
    suspend operator fun invoke() = owner.telemetryConfig.load().extraFlags
}
