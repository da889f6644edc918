/*
 * Posts a client activity record that carries only a log level, through the adapter's connection.
 */
package app.billing

import app.network.dto.ClientActivityRequestDto
import app.network.dto.ClientApi
import app.network.dto.ErrorUtils
import app.session2.ConnectionAdapter

private class ReportCheckJob(
    private val transportAdapter: ConnectionAdapter,
) {
    /**
     * If the logging check throws, logging counts as enabled; enabled sends a null level and
     * disabled sends false.
     */
    suspend operator fun invoke() {
        (transportAdapter.conn as ClientApi).postClientActivity(
            ClientActivityRequestDto(
                clientLogLevel = if (runCatching { ErrorUtils.isClientLoggingEnabled() }.getOrDefault(true)) null else false,
            ),
        )
    }
}
