/*
 * Decides whether and how strongly to ask for an app update. evaluateAppUpdateGate trims its
 * inputs and treats blank optional strings as absent. It maps the shared version decision to a
 * mode and returns null when no update is due. The other functions weigh a gate against an active
 * reactivation flow.
 */
package com.elteto.app

import com.elteto.core.model.AppVersionDecision
import com.elteto.core.model.appVersionDecision
import com.elteto.core.model.compareAppVersionNumbers

data class AppUpdateGate(
    val mode: AppUpdateMode,
    val currentVersion: String,
    val latestVersion: String? = null,
    val minSupportedVersion: String? = null,
    val updateUrl: String? = null,
    val updateMessage: String? = null,
    val updateMessageI18n: Map<String, String> = emptyMap(),
)

/**
 * A null gate or an OPTIONAL gate gives false; only a FORCE gate outranks reactivation.
 */
internal fun appUpdateOutranksReactivation(gate: AppUpdateGate?): Boolean =
    gate?.mode == AppUpdateMode.FORCE

/**
 * A FORCE gate is always shown. An OPTIONAL gate is shown only while no reactivation flow is
 * active, so OPTIONAL with reactivationFlowActive true gives false.
 */
internal fun shouldPresentAppUpdate(
    gate: AppUpdateGate,
    reactivationFlowActive: Boolean
): Boolean = gate.mode == AppUpdateMode.FORCE || !reactivationFlowActive

internal fun evaluateAppUpdateGate(
    currentVersion: String,
    latestAppVersion: String?,
    minSupportedAppVersion: String?,
    forceUpdateEnabled: Boolean,
    updateUrl: String?,
    updateMessage: String?,
    updateMessageI18n: Map<String, String> = emptyMap()
): AppUpdateGate? {
    val resolvedCurrent = currentVersion.trim()
    val resolvedLatest = latestAppVersion?.trim()?.takeIf { it.isNotEmpty() }
    val resolvedMin = minSupportedAppVersion?.trim()?.takeIf { it.isNotEmpty() }
    val mode = when (appVersionDecision(resolvedCurrent, resolvedLatest, resolvedMin, forceUpdateEnabled)) {
        AppVersionDecision.FORCE -> AppUpdateMode.FORCE
        AppVersionDecision.OPTIONAL -> AppUpdateMode.OPTIONAL
        // NONE yields no gate at all, so callers check for null rather than for a mode.
        AppVersionDecision.NONE -> return null
    }
    return AppUpdateGate(
        mode = mode,
        currentVersion = resolvedCurrent,
        latestVersion = resolvedLatest,
        minSupportedVersion = resolvedMin,
        updateUrl = updateUrl?.trim()?.takeIf { it.isNotEmpty() },
        updateMessage = updateMessage?.trim()?.takeIf { it.isNotEmpty() },
        updateMessageI18n = updateMessageI18n
    )
}

/**
 * When compareAppVersionNumbers returns null, the two versions count as equal and the result is 0.
 */
internal fun compareAppVersions(current: String, target: String): Int =
    compareAppVersionNumbers(current, target) ?: 0
