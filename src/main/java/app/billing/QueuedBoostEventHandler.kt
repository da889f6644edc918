/*
 * Sends one stored boost event to the server in one of two accepted shapes. A prompt-only expired
 * event is posted as a boost prompt, and an expired-card activity is posted as client activity.
 * Any other combination fails.
 */
package app.billing

import app.diagnostics.DiagnosticsHelper
import app.network.dto.AnalyticsConsent
import app.network.dto.BoostPromptRequestDto
import app.network.dto.ClientActivityRequestDto
import app.storage.BoostDelivery
import java.time.Instant

/**
 * Replays queued boost events.
 */
suspend fun DiagnosticsHelper.queuedBoostEventHandler(event: BoostDelivery): Any? {
    // Only an event with this prompt kind and no activity takes the prompt route, and the API's
    // result is returned as it is.
    if (event.promptKind == "first_experience_expired" && event.activityEvent == null) {
        return api.postBoostPrompts(
            BoostPromptRequestDto(prompt = "first_experience_expired", eventId = event.eventId),
        )
    }
    // Throws IllegalArgumentException for every other combination, so callers must expect failures
    // on unknown queued events.
    require(
        event.promptKind == null &&
            event.activityEvent == "boost_expired_card_shown" &&
            event.trigger == "first_experience_expired",
    ) {
        "Unsupported queued boost event."
    }

    // The install id is sent only when analytics consent is granted; without consent, the consent
    // flag is sent as false instead.
    api.postActivity(
        ClientActivityRequestDto(
            event = event.activityEvent,
            paywallId = event.paywallId,
            trigger = event.trigger,
            variant = event.variant,
            result = event.result,
            planId = event.planId,
            occurredAt = Instant.ofEpochMilli(event.occurredAtMillis).toString(),
            eventId = event.eventId,
            installId = if (AnalyticsConsent.isGranted()) AnalyticsConsent.installId else null,
            analyticsConsent = if (!AnalyticsConsent.isGranted()) false else null,
        ),
    )
    return Unit
}
