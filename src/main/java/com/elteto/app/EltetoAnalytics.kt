/*
 * Sends app events to a replaceable logger and sends direct-conversion events to a funnel reporter
 * as well. Both sinks start as the no-op defaults until install or installFunnelReporter replaces
 * them. Event parameters are built from event fields, and fields that are null are left out.
 * toBundle converts such a map into an Android Bundle.
 */
package com.elteto.app

import android.os.Bundle
import com.elteto.core.data.FunnelEventReporter
import com.elteto.core.data.NoOpFunnelEventReporter

object EltetoAnalytics {
    @Volatile private var logger: EltetoAnalyticsLogger = NoOpEltetoAnalyticsLogger
    @Volatile private var funnelReporter: FunnelEventReporter = NoOpFunnelEventReporter

    fun install(logger: EltetoAnalyticsLogger) {
        this.logger = logger
    }

    fun installFunnelReporter(reporter: FunnelEventReporter) {
        this.funnelReporter = reporter
    }

    fun logReferralCardView(completedCount: Int, pendingCount: Int) {
        logger.logEvent(
            "referral_card_view",
            mapOf(
                "completed_referral_count" to completedCount,
                "pending_referral_count" to pendingCount,
            ),
        )
    }

    fun logPurchaseChannelNotAllowed(surface: String, channel: String) {
        logger.logEvent(
            "purchase_channel_not_allowed",
            mapOf(
                "surface" to surface,
                "channel" to channel,
            ),
        )
    }

    fun logReferralShare(method: String) {
        // Each share is recorded twice: once as a generic feature_use telemetry event with key
        // "share", and once as referral_share with the method.
        EltetoTelemetry.track("feature_use", mapOf("key" to "share"))
        logger.logEvent("referral_share", mapOf("method" to method))
    }

    fun logReferralBindSuccess() {
        logger.logEvent("referral_bind_success", emptyMap())
    }

    fun logReferralBindFailed(errorType: String) {
        logger.logEvent("referral_bind_failed", mapOf("error_type" to errorType))
    }

    fun logReferralDetailView(completedCount: Int, pendingCount: Int) {
        logger.logEvent(
            "referral_detail_view",
            mapOf(
                "completed_referral_count" to completedCount,
                "pending_referral_count" to pendingCount,
            ),
        )
    }

    fun logReferralRewardClaimed(milestoneCount: Int, rewardDays: Int) {
        logger.logEvent(
            "referral_reward_claimed",
            mapOf(
                "milestone_count" to milestoneCount,
                "reward_days" to rewardDays,
            ),
        )
    }

    internal fun logDirectConversion(event: DirectConversionEvent) {
        logger.logEvent(event.name.wireValue, directConversionAnalyticsParameters(event))
        // Each funnel event derived from the conversion event is reported separately; an empty
        // list reports nothing.
        directConversionFunnelEvents(event).forEach(funnelReporter::report)
    }

    internal fun logReactivation(event: ReactivationEvent) {
        logger.logEvent(event.name.wireValue, reactivationAnalyticsParameters(event))
    }
}

/**
 * A key is added only when its field is non-null, so missing fields produce no key. Enum values
 * are sent as their lowercased constant names, so a constant named FOO_BAR is sent as "foo_bar".
 */
internal fun reactivationAnalyticsParameters(event: ReactivationEvent): Map<String, Any> = buildMap {
    event.entrySource?.let { put("entry_source", it.name.lowercase()) }
    event.stage?.let { put("stage", it.name.lowercase()) }
    event.resultCategory?.let { put("result_category", it.name.lowercase()) }
    event.errorCategory?.let { put("error_category", it.name.lowercase()) }
    event.restoredContext?.let { put("restored_context", it) }
}

internal fun directConversionAnalyticsParameters(event: DirectConversionEvent): Map<String, Any> = buildMap {
    event.entrySource?.let { put("entry_source", it.name.lowercase()) }
    // checkoutVariant is sent as its wireValue instead of the lowercased name used for the other
    // enum fields.
    event.checkoutVariant?.let { put("checkout_variant", it.wireValue) }
    event.stage?.let { put("stage", it.name.lowercase()) }
    event.resultCategory?.let { put("result_category", it.name.lowercase()) }
    event.errorCategory?.let { put("error_category", it.name.lowercase()) }
    event.restoredContext?.let { put("restored_context", it) }
}

internal fun Map<String, Any?>.toBundle(): Bundle? {
    // An empty map returns null rather than an empty Bundle, so callers must handle null.
    if (isEmpty()) return null
    return Bundle(size).also { bundle ->
        forEach { (key, value) ->
            when (value) {
                // A null value is skipped, so its key is absent from the Bundle. Any type not
                // listed below is stored as its toString().
                null -> Unit
                is String -> bundle.putString(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Double -> bundle.putDouble(key, value)
                is Float -> bundle.putFloat(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                else -> bundle.putString(key, value.toString())
            }
        }
    }
}
