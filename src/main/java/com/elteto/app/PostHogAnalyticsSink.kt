/*
 * Sets up a PostHog Android client that only sends a fixed set of anonymous events, and can later
 * tear it down and delete its on-disk queues. The constructor builds the whole configuration once.
 * Replay, autocapture, feature flags, surveys and person profiles are switched off. A beforeSend
 * hook filters each event and trims its properties. Each capture is sent under installId, and
 * shutdownAndClear opts the client out and closes it before wiping the SDK's queue folders.
 */
package com.elteto.app

import android.app.Application
import android.content.Context
import com.posthog.PersonProfiles
import com.posthog.PostHogInterface
import com.posthog.android.PostHogAndroid
import com.posthog.android.PostHogAndroidConfig
import com.posthog.android.replay.PostHogSessionReplayConfig
import java.io.File
import java.net.URISyntaxException
import java.util.UUID
import okhttp3.OkHttpClient
import kotlin.jvm.Throws

class PostHogAnalyticsSink @Throws(URISyntaxException::class) constructor(
    private val application: Application,
    private val installId: String,
    currentApiBaseUrl: () -> String,
) {
    private val instance: PostHogInterface

    init {
        val config = PostHogAndroidConfig(
            "phc_placeholder_api_key",
            TelemetryPolicy.analyticsHost(currentApiBaseUrl()),
            false,
            false,
            false,
            PostHogSessionReplayConfig(),
            false,
            false,
        ).apply {
            // Events are flushed once 20 are queued, sent at most 50 per request, and the queue
            // holds no more than 200.
            flushAt = 20
            maxBatchSize = 50
            maxQueueSize = 200
            sessionReplay = false
            captureElementInteractions = false
            captureRageClicks = false
            captureDeadClicks = false
            preloadFeatureFlags = false
            remoteConfig = false
            sendFeatureFlagEvent = false
            setDefaultPersonProperties = false
            surveys = false
            personProfiles = PersonProfiles.NEVER
            errorTrackingConfig.autoCapture = false
            // If installId does not parse as a UUID, the SDK keeps its own anonymous id.
            val anonymousId = runCatching { UUID.fromString(installId) }.getOrNull()
            if (anonymousId != null) {
                getAnonymousId = { anonymousId }
            }
            httpClient = OkHttpClient.Builder()
                .addInterceptor(AnalyticsHostInterceptor(currentApiBaseUrl))
                .build()
            // Returning null drops the event, so only events accepted by isDictionaryEvent are
            // sent.
            addBeforeSend { event ->
                if (!TelemetryPolicy.isDictionaryEvent(event.event)) {
                    null
                } else {
                    // getValue throws unless every event accepted above has an entry in
                    // EVENT_PROPERTIES.
                    event.properties?.keys?.retainAll(
                        TelemetryPolicy.EVENT_PROPERTIES.getValue(event.event) +
                            TelemetryPolicy.COMMON_PROPERTIES +
                            TelemetryPolicy.SDK_PROPERTIES,
                    )
                    // Matches PersonProfiles.NEVER on each event, so no person profile is created
                    // for it.
                    event.properties?.put("\$process_person_profile", false)
                    event
                }
            }
        }
        instance = PostHogAndroid.with(application, config)
    }

    fun capture(event: String, properties: Map<String, Any?>) {
        // The distinct id is always installId, whatever the anonymous id is.
        instance.capture(event, installId, properties)
    }

    fun shutdownAndClear() {
        // Each call is wrapped separately so that a failure here still lets the folders below be
        // deleted.
        runCatching { instance.optOut() }
        runCatching { instance.close() }
        listOf("posthog-disk-queue", "posthog-disk-replay-queue", "posthog-disk-logs-queue").forEach { folder ->
            File(application.cacheDir, folder).deleteRecursively()
        }
        application.getDir("app_posthog-disk-queue", Context.MODE_PRIVATE).deleteRecursively()
    }
}
