/*
 * Chooses at most one in-app upgrade surface per evaluation and keeps the per-user frequency state
 * that stops a surface from repeating. The lifecycle entry point runs three steps in order: it
 * reconciles the stored state against the current principal, quota cycle and premium status, then
 * selects a surface by fixed priority, then marks that surface as presented. The caller must
 * persist the returned state, since selection only sees what earlier records wrote. The state
 * round-trips through a small versioned JSON object, and unreadable input falls back to an empty
 * state.
 */
package com.elteto.app

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * This version is the one written on encode; decode accepts this version and version 1.
 */
private const val DIRECT_CONVERSION_FREQUENCY_SCHEMA_VERSION = 2

private val DirectConversionFrequencyJson = Json { ignoreUnknownKeys = true }

/**
 * Applies the current authoritative snapshots to the direct-payment frequency
 * state and only then selects the one highest-priority conversion surface.
 * A selected surface is immediately recorded as presented in the returned state.
 */
internal fun evaluateDirectConversionLifecycle(
    state: DirectConversionFrequencyState,
    principalId: String,
    authoritativeTrafficUsed: Long,
    authoritativeTrafficLimit: Long,
    authoritativeQuotaCycleId: String? = null,
    trafficIsUnlimited: Boolean,
    trafficIsExhausted: Boolean,
    trafficStateVersion: Long?,
    upgradePromptRequired: Boolean,
    hasPremiumAccess: Boolean,
    firstConnectionPending: Boolean,
    onboardingSoftPending: Boolean = false,
    forceUpdateOrMaintenance: Boolean = false,
    paymentFlowActive: Boolean = false,
    reactivationFlowActive: Boolean = false,
    freeQuotaHidden: Boolean = false,
    promoExpiredMarker: String? = null,
): DirectConversionLifecycleEvaluation {
    // Reconciling first lets a principal switch or a new quota cycle clear the flags before
    // selection reads them.
    val reconciled = reconcileDirectConversionFrequency(
        state = state,
        principalId = principalId,
        authoritativeTrafficUsed = authoritativeTrafficUsed,
        authoritativeQuotaCycleId = authoritativeQuotaCycleId,
        hasPremiumAccess = hasPremiumAccess,
    )
    // A null ratio turns off both usage warnings. For example, 850 used of a 1000 limit gives
    // 0.85, which can select the 80% warning. Negative usage counts as 0.
    val trafficUsageRatio = if (trafficIsUnlimited || authoritativeTrafficLimit <= 0L) {
        null
    } else {
        authoritativeTrafficUsed.coerceAtLeast(0L).toDouble() / authoritativeTrafficLimit.toDouble()
    }
    // Unlimited traffic is treated as premium for selection, so it suppresses every surface.
    // Reconciliation only receives the real premium flag, so unlimited traffic does not clear the
    // stored markers.
    val entrySource = selectDirectConversionEntry(
        candidates = DirectConversionCandidates(
            forceUpdateOrMaintenance = forceUpdateOrMaintenance,
            paymentFlowActive = paymentFlowActive,
            reactivationFlowActive = reactivationFlowActive,
            hasPremiumAccess = hasPremiumAccess || trafficIsUnlimited,
            onboardingSoftPending = onboardingSoftPending,
            firstConnectionPending = firstConnectionPending,
            promoExpiredMarker = promoExpiredMarker,
            trafficUsageRatio = trafficUsageRatio,
            trafficIsExhausted = trafficIsExhausted,
            trafficStateVersion = trafficStateVersion,
            upgradePromptRequired = upgradePromptRequired,
            freeQuotaHidden = freeQuotaHidden,
        ),
        state = reconciled,
    )
    // If the caller drops the returned state, the same surface is selected again on the next
    // evaluation.
    return DirectConversionLifecycleEvaluation(
        entrySource = entrySource,
        frequencyState = if (entrySource == null) {
            reconciled
        } else {
            recordDirectConversionPresented(
                state = reconciled,
                entrySource = entrySource,
                trafficStateVersion = trafficStateVersion,
                promoExpiredMarker = promoExpiredMarker,
            )
        },
    )
}

/**
 * Selects at most one upgrade surface for the current coordinator tick.
 * A key is considered seen only after [recordDirectConversionPresented]
 * has updated the frequency state.
 */
internal fun selectDirectConversionEntry(
    candidates: DirectConversionCandidates,
    state: DirectConversionFrequencyState,
): DirectConversionEntrySource? {
    // These three blockers return before the exhausted check, so they also hide the
    // traffic-exhausted prompt.
    if (
        candidates.forceUpdateOrMaintenance ||
        candidates.paymentFlowActive ||
        candidates.hasPremiumAccess
    ) return null

    // Exhausted traffic takes over selection. It is shown once per traffic state
    // version, or once per quota cycle when a cycle id is known.
    if (candidates.trafficIsExhausted && !candidates.freeQuotaHidden) {
        // The state's cycle id comes from reconciliation, which clears the stored version when the
        // cycle changes. With a known cycle, one recorded version therefore blocks the prompt
        // until the next cycle.
        val exhaustedWasPresented = if (state.quotaCycleId == null) {
            // Without a cycle id, a new traffic state version re-arms the prompt. For example,
            // stored 7 and current 8 gives not presented.
            candidates.trafficStateVersion == state.lastExhaustedPromptStateVersion
        } else {
            state.lastExhaustedPromptStateVersion != null
        }
        return if (
            candidates.upgradePromptRequired &&
            candidates.trafficStateVersion != null &&
            !exhaustedWasPresented
        ) {
            DirectConversionEntrySource.TRAFFIC_EXHAUSTED
        } else {
            null
        }
    }
    // An active reactivation flow suppresses all remaining surfaces.
    if (candidates.reactivationFlowActive) return null

    // A promo-expired marker that has not been recorded yet outranks the
    // traffic warnings and the first-run surfaces.
    if (
        candidates.promoExpiredMarker != null &&
        candidates.promoExpiredMarker != state.lastPromoExpiredMarker
    ) {
        // The marker is recorded when presented, so each distinct marker string is shown once.
        return DirectConversionEntrySource.PROMO_EXPIRED
    }

    // Warnings are not shown while the free quota is hidden.
    val warningRatio = candidates.trafficUsageRatio.takeUnless {
        candidates.freeQuotaHidden
    }
    // The 90% check comes first. At 0.95 with neither flag set, the 90% warning is chosen, and
    // recording it also sets the 80% flag, so no separate 80% warning follows in that cycle.
    if (warningRatio != null && warningRatio >= 0.9 && !state.warning90ShownInCurrentCycle) {
        return DirectConversionEntrySource.TRAFFIC_WARNING_90
    }
    if (warningRatio != null && warningRatio >= 0.8 && !state.warning80ShownInCurrentCycle) {
        return DirectConversionEntrySource.TRAFFIC_WARNING_80
    }
    // First-connection and onboarding flags are reset only by a principal change, not by a cycle
    // change or premium access.
    if (candidates.firstConnectionPending && !state.firstConnectionShown) {
        return DirectConversionEntrySource.FIRST_CONNECTION
    }
    if (candidates.onboardingSoftPending && !state.onboardingSoftShown) {
        return DirectConversionEntrySource.ONBOARDING_SOFT
    }
    return null
}

// Outside reactivation the sheet always opens; during it only sources that
// outrank reactivation do.
internal fun shouldOpenDirectPremiumDuringReactivation(
    source: DirectConversionEntrySource,
    reactivationFlowActive: Boolean,
): Boolean = !reactivationFlowActive || directPremiumSheetOutranksReactivation(source)

/**
 * Marks the given surface as presented. Records whose key depends on the
 * observed traffic snapshot store the same value that drove selection.
 */
internal fun recordDirectConversionPresented(
    state: DirectConversionFrequencyState,
    entrySource: DirectConversionEntrySource,
    trafficStateVersion: Long? = null,
    promoExpiredMarker: String? = null,
): DirectConversionFrequencyState = when (entrySource) {
    // Each branch changes only the flags for its own surface and leaves the others as they are.
    DirectConversionEntrySource.ONBOARDING_SOFT ->
        state.copy(onboardingSoftShown = true)
    DirectConversionEntrySource.FIRST_CONNECTION -> state.copy(firstConnectionShown = true)
    // A 90% impression necessarily crossed 80% first, so it records both flags.
    DirectConversionEntrySource.TRAFFIC_WARNING_80 ->
        state.copy(warning80ShownInCurrentCycle = true)
    DirectConversionEntrySource.TRAFFIC_WARNING_90 ->
        state.copy(
            warning80ShownInCurrentCycle = true,
            warning90ShownInCurrentCycle = true,
        )
    // A null version keeps the previous value rather than clearing it.
    DirectConversionEntrySource.TRAFFIC_EXHAUSTED -> state.copy(
        lastExhaustedPromptStateVersion = trafficStateVersion ?: state.lastExhaustedPromptStateVersion,
    )
    // A null marker keeps the last recorded marker.
    DirectConversionEntrySource.PROMO_EXPIRED -> state.copy(
        lastPromoExpiredMarker = promoExpiredMarker ?: state.lastPromoExpiredMarker,
    )
    // These surfaces keep no frequency state here.
    DirectConversionEntrySource.ACCOUNT,
    DirectConversionEntrySource.CONNECT_BLOCKED,
    DirectConversionEntrySource.LOCKED_SERVER -> state
}

/** Applies the single-shot and monthly reset rules without another side effect. */
internal fun reconcileDirectConversionFrequency(
    state: DirectConversionFrequencyState,
    principalId: String,
    authoritativeTrafficUsed: Long,
    authoritativeQuotaCycleId: String? = null,
    hasPremiumAccess: Boolean,
): DirectConversionFrequencyState {
    // The clamped value becomes the new baseline that the next call compares against to detect a
    // usage drop.
    val used = authoritativeTrafficUsed.coerceAtLeast(0L)
    // A blank or whitespace-only cycle id is treated as unknown.
    val cycleId = authoritativeQuotaCycleId
        ?.trim()
        ?.takeIf(String::isNotEmpty)
    // A different principal, including the first one after a default state with no principal,
    // starts from a clean state. The current usage is stored as the baseline.
    if (state.principalId != principalId) {
        return DirectConversionFrequencyState(
            principalId = principalId,
            quotaCycleId = cycleId,
            onboardingSoftShown = false,
            firstConnectionShown = false,
            warning80ShownInCurrentCycle = false,
            warning90ShownInCurrentCycle = false,
            lastObservedTrafficUsed = used,
            lastExhaustedPromptStateVersion = null,
            lastPromoExpiredMarker = null,
        )
    }
    // Prefer the quota cycle id; without one, a drop in observed usage marks
    // a new cycle.
    val monthlyCycleChanged = cycleId?.let { state.quotaCycleId != null && state.quotaCycleId != it }
        ?: state.lastObservedTrafficUsed?.let { used < it }
        ?: false
    // How a cycle change is decided: stored "a" and incoming "b" is a change. Stored null and
    // incoming "a" just adopts the id with no change. When an id arrives, a usage drop is not
    // consulted. With no id, stored usage 500 and current usage 120 is a change. With no baseline,
    // there is no change.
    val reconciled = state.copy(
        quotaCycleId = cycleId ?: state.quotaCycleId,
        warning80ShownInCurrentCycle = state.warning80ShownInCurrentCycle && !monthlyCycleChanged,
        warning90ShownInCurrentCycle = state.warning90ShownInCurrentCycle && !monthlyCycleChanged,
        lastObservedTrafficUsed = used,
        // Reset by the same cycle change that resets the monthly warnings.
        lastExhaustedPromptStateVersion = state.lastExhaustedPromptStateVersion.takeUnless {
            monthlyCycleChanged
        },
    )
    // Clearing the promo marker means that, after premium ends, a marker already recorded can be
    // selected again.
    return if (hasPremiumAccess) {
        // Premium access clears the warning and prompt markers.
        reconciled.copy(
            warning80ShownInCurrentCycle = false,
            warning90ShownInCurrentCycle = false,
            lastExhaustedPromptStateVersion = null,
            lastPromoExpiredMarker = null,
        )
    } else {
        reconciled
    }
}

/**
 * Null fields are left out, and the booleans are always written. Decode maps absent keys back to
 * null or false.
 */
internal fun encodeDirectConversionFrequencyState(state: DirectConversionFrequencyState): String {
    return buildJsonObject {
        put("schema_version", DIRECT_CONVERSION_FREQUENCY_SCHEMA_VERSION)
        state.principalId?.let { put("principal_id", it) }
        state.quotaCycleId?.let { put("quota_cycle_id", it) }
        put("onboarding_soft_shown", state.onboardingSoftShown)
        put("first_connection_shown", state.firstConnectionShown)
        put("warning_80_shown", state.warning80ShownInCurrentCycle)
        put("warning_90_shown", state.warning90ShownInCurrentCycle)
        state.lastObservedTrafficUsed?.let { put("last_traffic_used", it) }
        state.lastExhaustedPromptStateVersion?.let {
            put("last_exhausted_state_version", it)
        }
        state.lastPromoExpiredMarker?.let {
            put("last_promo_expired_marker", it)
        }
    }.toString()
}

internal fun decodeDirectConversionFrequencyState(value: String?): DirectConversionFrequencyState {
    // Null or blank input yields the default state, whose null principal makes the next
    // reconciliation start fresh.
    if (value.isNullOrBlank()) return DirectConversionFrequencyState()
    // Any failure yields the default state and discards all recorded flags. This includes
    // malformed JSON, a non-object root, a non-primitive field, or an unsupported or missing
    // schema version.
    return runCatching {
        val root = DirectConversionFrequencyJson.parseToJsonElement(value).jsonObject
        // A missing or non-integer version reads as null and fails this check.
        require(root["schema_version"]?.jsonPrimitive?.intOrNull in setOf(1, 2))
        // Each field is read leniently. Wrong-typed primitives become null or false, negative
        // usage is clamped to 0, and a blank cycle id becomes null, matching what reconciliation
        // produces.
        DirectConversionFrequencyState(
            principalId = root["principal_id"]?.jsonPrimitive?.contentOrNull,
            quotaCycleId = root["quota_cycle_id"]?.jsonPrimitive?.contentOrNull
                ?.trim()
                ?.takeIf(String::isNotEmpty),
            onboardingSoftShown = root["onboarding_soft_shown"]?.jsonPrimitive?.booleanOrNull ?: false,
            firstConnectionShown = root["first_connection_shown"]?.jsonPrimitive?.booleanOrNull ?: false,
            warning80ShownInCurrentCycle = root["warning_80_shown"]?.jsonPrimitive?.booleanOrNull ?: false,
            warning90ShownInCurrentCycle = root["warning_90_shown"]?.jsonPrimitive?.booleanOrNull ?: false,
            lastObservedTrafficUsed = root["last_traffic_used"]?.jsonPrimitive?.longOrNull?.coerceAtLeast(0L),
            lastExhaustedPromptStateVersion =
                root["last_exhausted_state_version"]?.jsonPrimitive?.longOrNull,
            lastPromoExpiredMarker = root["last_promo_expired_marker"]?.jsonPrimitive?.contentOrNull,
        )
    }.getOrDefault(DirectConversionFrequencyState())
}
