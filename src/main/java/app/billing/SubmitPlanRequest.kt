/*
 * Posts a client activity record with the given app version, platform, locale and timezone, each
 * possibly null, through the adapter's connection.
 */
package app.billing

import app.network.dto.ClientActivityRequestDto
import app.network.dto.ClientApi
import app.network.dto.ErrorUtils
import app.session2.ConnectionAdapter

private class SubmitPlanRequest(
    private val transportAdapter: ConnectionAdapter,
    private val appVersion: String?,
    private val platform: String?,
    private val locale: String?,
    private val timezone: String?,
) {
    /**
     * When shouldReportStrings is true, the cached tag is sent and the log level is left null;
     * otherwise the tag is null and the level is false.
     */
    suspend operator fun invoke() {
        (transportAdapter.conn as ClientApi).postClientActivity(
            ClientActivityRequestDto(
                appVersion = appVersion,
                platform = platform,
                locale = locale,
                timezone = timezone,
                secondaryTag = if (ErrorUtils.shouldReportStrings()) ErrorUtils.cachedTag else null,
                clientLogLevel = if (ErrorUtils.shouldReportStrings()) null else false,
            ),
        )
    }
}
