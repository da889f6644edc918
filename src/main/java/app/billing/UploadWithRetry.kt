/*
 * Builds a client-activity request from a funnel event and posts it through the stager's API. When
 * the event has a dedupe key it makes a second attempt. The first success returns at once. If
 * every attempt fails, the last error goes to the stager's onFailure, and cancellation is
 * rethrown.
 */
package app.billing

import app.model.FunnelEvent
import app.network.dto.ClientActivityRequestDto
import app.network.dto.ErrorUtils
import events.EventStager
import java.time.Instant
import java.util.concurrent.CancellationException

internal suspend fun uploadWithRetry(
    input: FunnelEvent,
    sink: EventStager,
) {
    // With a platform tag, clientPlatform carries it and clientAppVersion is null. Without one,
    // clientPlatform is null and clientAppVersion is false.
    val platform = if (ErrorUtils.hasClientPlatformTag()) ErrorUtils.clientPlatformTag else null
    val platformFallback = if (!ErrorUtils.hasClientPlatformTag()) false else null
    // The timestamp is sent as ISO-8601 UTC text, for example 0 becomes "1970-01-01T00:00:00Z".
    val body =
        ClientActivityRequestDto(
            activity = input.name.value,
            paywallId = input.paywallId,
            trigger = input.trigger,
            offerVariant = input.variant,
            result = input.result,
            planId = input.planId,
            occurredAtEpochMillis = Instant.ofEpochMilli(input.occurredAtEpochMillis).toString(),
            dedupeKey = input.eventId,
            clientPlatform = platform,
            clientAppVersion = platformFallback,
        )
    // Events with a dedupe key can safely be sent a second time.
    val attempts = if (input.eventId != null) 2 else 1
    var lastError: Throwable? = null
    repeat(attempts) {
        try {
            sink.api.postActivity(body)
            // Because repeat is inline, this return leaves uploadWithRetry itself and skips
            // onFailure.
            return
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            lastError = error
        }
    }
    // lastError is non-null only when every attempt threw.
    lastError?.let { error ->
        sink.onFailure(error)
    }
}
