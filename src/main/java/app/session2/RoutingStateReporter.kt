/*
 * Gathers the current routing configuration, rule-set file readiness and the last reconnect
 * outcome into one property map, and writes it as a "routing_state" entry in the connect log
 * category. The geo check and template lookup run first because the readiness flags, rule count
 * and default outbound all depend on them. Everything after that is plain assembly of named
 * entries.
 */
package app.session2

import app.billing.CacheFileCheck
import app.model.OutboundType
import app.model.RoutingMode
import app.model.RoutingProfile
import net.alletec.RouteSuccess
import app.storage.EventLogger
import app.storage.LogCategory
import app.storage.LogEntry
import app.storage.LogLevel
import kotlinx.coroutines.withContext
import java.util.Locale

class RoutingStateReporter(
    private val profile: RoutingProfile,
    private val serviceHolder: TunnelController,
    private val routingEnabled: Boolean,
    private val reconnectState: RoutingReloadRecord?,
    private val trigger: String,
    private val pendingReason: String?,
    private val stage: String,
) {
    suspend fun report() {
        val appContext = serviceHolder.appContext
        // Any exception from the cache check leaves geo null, which reports geo_ready as false and
        // geo_updated_at as null rather than failing the report.
        val geo = runCatching {
            val manager = appContext.ruleSetManager
            withContext(manager.dispatcher.context, CacheFileCheck(manager))
        }.getOrNull()
        // A template is resolved only in RULES mode; a lookup that is not a RouteSuccess also
        // yields null.
        val activeSelection = if (profile.mode != RoutingMode.RULES) null else {
            val repository = appContext.routingRepository
            (repository.resolveSelectedTemplate(profile.selectedTemplateId) as? RouteSuccess)?.value
        }
        val geoReady = geo != null && geo.geoIpReady && geo.geoSiteReady
        // File.lastModified returns 0 when the file is missing or unreadable, so takeIf maps that
        // case to null.
        val geoUpdatedAt = geo?.paths?.geoIpFile?.lastModified()?.takeIf { it > 0L }
        // Template rules plus user rules: 12 template rules and 3 user rules give 15. With no
        // resolved template only user rules count, and other modes report 0.
        val ruleCount = if (profile.mode == RoutingMode.RULES) {
            (activeSelection?.rules?.size ?: 0) + profile.userRules.size
        } else 0

        val modeName: String = profile.mode.name
        val modeLabel: String = modeName.lowercase(Locale.ROOT)
        val modeEntry: Pair<String, String?> = Pair("mode", modeLabel)
        val templateId: String? = if (profile.mode != RoutingMode.RULES) null else profile.selectedTemplateId
        val templateEntry: Pair<String, String?> = Pair("template_id", templateId)
        val ruleCountEntry: Pair<String, Int?> = Pair("rule_count", ruleCount)
        val defaultOutbound: String = when (profile.mode) {
            RoutingMode.DIRECT_ALL -> {
                "direct"
            }

            RoutingMode.PROXY_ALL -> {
                "proxy"
            }

            // Without a resolved template, RULES mode reports proxy as its default outbound.
            RoutingMode.RULES -> {
                activeSelection?.defaultOutbound?.name?.lowercase(Locale.ROOT)
                    ?: OutboundType.PROXY.name.lowercase(Locale.ROOT)
            }
        }
        val defaultOutboundEntry: Pair<String, String?> = Pair("default_outbound", defaultOutbound)
        val geoReadyEntry: Pair<String, Boolean?> = Pair("geo_ready", geoReady)
        val geoUpdatedAtEntry: Pair<String, Long?> = Pair("geo_updated_at", geoUpdatedAt)
        val reconnect: RoutingReloadRecord? = reconnectState
        val reconnectOk: Boolean? = reconnect?.ok
        val reconnectResult: String = when (reconnectOk) {
            true -> "ok"
            false -> "failed"
            null -> "none"
        }
        val reconnectEntry: Pair<String, String?> = Pair("last_reconnect", reconnectResult)
        val reconnectReason: String? = reconnect?.reason
        val reconnectReasonEntry: Pair<String, String?> = Pair("last_reconnect_reason", reconnectReason)
        val reconnectAt: Long? = reconnect?.atMillis
        val reconnectAtEntry: Pair<String, Long?> = Pair("last_reconnect_at", reconnectAt)
        val sniffing: Boolean = true
        val sniffingEntry: Pair<String, Boolean?> = Pair("sniffing", sniffing)
        val routingEnabledEntry: Pair<String, Boolean?> = Pair("routing_enabled", routingEnabled)
        val triggerEntry: Pair<String, String?> = Pair("trigger", trigger)
        val pendingReasonEntry: Pair<String, String?> = Pair("pending_reason", pendingReason)
        val entries: Array<Pair<String, Any?>> =
            arrayOf(
                modeEntry, templateEntry, ruleCountEntry, defaultOutboundEntry, geoReadyEntry,
                geoUpdatedAtEntry, reconnectEntry, reconnectReasonEntry, reconnectAtEntry, sniffingEntry,
                routingEnabledEntry, triggerEntry, pendingReasonEntry,
            )
        // mapOf keeps insertion order, so the log properties appear in the order of the array
        // above.
        val map: Map<String, Any?> = mapOf(*entries)
        val logEntry = EventLogger.FILE_ORDER.getInstance(appContext.services.context, LogEntry.APP)
        // Only an explicit failed reconnect raises the level to WARN; no record or a successful
        // one logs at INFO.
        val level: LogLevel = if (reconnect != null && reconnect.ok == false) LogLevel.WARN else LogLevel.INFO
        val logCategory: LogCategory = LogCategory.CONNECT
        val logMessage: String = "routing_state"
        // The stage pair is added last and does not collide with any key already in map.
        logEntry.log(
            level,
            logCategory,
            logMessage,
            properties = map + Pair("stage", stage)
        )
    }
}
