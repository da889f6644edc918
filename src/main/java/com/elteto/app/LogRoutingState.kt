/*
 * Collects routing, geo-asset and template details from the coordinator's dependencies and writes
 * them as one diagnostic event.
 */
package com.elteto.app

import com.elteto.core.common.AppResult
import com.elteto.core.model.RoutingMode
import com.elteto.core.model.RoutingProfile
import com.elteto.core.storage.DiagnosticJsonLog
import com.elteto.core.storage.DiagnosticLogCategory
import com.elteto.core.storage.DiagnosticLogLevel
import com.elteto.core.storage.EltetoLogProcess

/**
 * Пишет в диагностический лог событие `routing_state`: поля профиля
 * маршрутизации, готовность geo-ассетов, `lastModified` geoip-файла,
 * выбранный шаблон (только в режиме RULES) и исход reload. При неудачном
 * reload уровень записи — WARN.
 */
internal suspend fun logRoutingState(
    profile: RoutingProfile,
    coordinator: ConnectionSessionCoordinator,
    hevEnabled: Boolean,
    reload: RoutingReloadRecord?,
    trigger: String,
    pendingReason: String,
    stage: String,
) {
    // Any failure while reading readiness is swallowed here; geoAssets is then null, so
    // geoAssetsReady becomes false and no timestamp is logged.
    val geoAssets = runCatching { coordinator.dependencies.geoAssetRepository.currentReadiness() }.getOrNull()
    // A non-success result from template resolution gives a null template instead of stopping the
    // log call.
    val template = if (profile.mode == RoutingMode.RULES) {
        (coordinator.dependencies.routingRepository.resolveSelectedTemplate(profile.selectedTemplateId) as? AppResult.Success)?.value
    } else {
        null
    }
    val geoAssetsReady = geoAssets?.isReady == true
    // A modification time of zero or less is dropped, so the field is null rather than zero.
    val geoIpCacheLastModified = geoAssets?.paths?.geoIpFile?.lastModified()?.takeIf { it > 0L }
    val fields = routingStateFields(
        profile = profile,
        template = template,
        routingEnabled = hevEnabled,
        geoReady = geoAssetsReady,
        geoUpdatedAtMillis = geoIpCacheLastModified,
        lastReload = reload,
        trigger = trigger,
        pendingReason = pendingReason,
    )
    // The stage is added after routingStateFields builds the field set, so callers can tag the
    // same state snapshot with different stages.
    DiagnosticJsonLog.of(coordinator.dependencies.appPreferencesStore.appContext, EltetoLogProcess.APP).record(
        level = if (reload != null && !reload.ok) DiagnosticLogLevel.WARN else DiagnosticLogLevel.INFO,
        category = DiagnosticLogCategory.CONNECT,
        event = "routing_state",
        fields = fields + ("stage" to stage),
    )
}
