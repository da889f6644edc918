package com.elteto.app

import com.elteto.core.model.RoutingDefaults.isEquivalentTo
import com.elteto.core.model.RoutingMode
import com.elteto.core.model.RoutingProfile
import com.elteto.core.model.VpnConnectionState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/** The routing a new tunnel gets: the stored profile, in global mode while the service turns routing off. */
internal suspend fun ConnectionSessionCoordinator.effectiveRoutingProfile(): RoutingProfile {
    val profile = dependencies.routingRepository.routingProfile.first()
    return if (dependencies.appPreferencesStore.routingEnabled.first() == false) profile.copy(mode = RoutingMode.GLOBAL) else profile
}

/**
 * Compares the routing the live tunnel runs with the routing a new tunnel would get and sets Home's
 * re-apply state: UNAPPLIED when they differ, and routingDisabledPending when the service turned
 * routing off under a tunnel that still runs rules. An apply in flight keeps APPLYING, and a
 * failed one stays FAILED until the tunnel matches. Each change is written to the diagnostic log.
 */
internal suspend fun ConnectionSessionCoordinator.syncRoutingApplyStatus(trigger: String) {
    val controller = dependencies.vpnController
    val profile = effectiveRoutingProfile()
    val routingFlag = dependencies.appPreferencesStore.routingEnabled.first()
    val running = controller.session.value?.config?.takeIf { controller.state.value is VpnConnectionState.Connected }
    val previous = mutableUiState.value
    val status = when {
        previous.routingApplyStatus == RoutingApplyStatus.APPLYING -> RoutingApplyStatus.APPLYING
        running == null || running.routingProfile.isEquivalentTo(profile) -> RoutingApplyStatus.IN_SYNC
        previous.routingApplyStatus == RoutingApplyStatus.FAILED -> RoutingApplyStatus.FAILED
        else -> RoutingApplyStatus.UNAPPLIED
    }
    val disabledPending = running != null && routingFlag == false && running.routingProfile.mode == RoutingMode.RULES
    mutableUiState.update {
        it.copy(
            routingApplyStatus = status,
            routingDisabledPending = disabledPending,
            appliedRoutingTemplateName = running?.routingTemplate?.name,
        )
    }
    if (status != previous.routingApplyStatus || disabledPending != previous.routingDisabledPending) {
        logRoutingState(
            profile = profile,
            coordinator = this,
            hevEnabled = routingFlag != false,
            reload = lastRoutingReload,
            trigger = trigger,
            pendingReason = if (disabledPending) "routing_disabled" else status.name.lowercase(),
            stage = "apply_status",
        )
    }
}
