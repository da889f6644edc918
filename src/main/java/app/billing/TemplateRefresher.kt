/*
 * Loads cached routing profiles, then fetches remote templates and publishes a merged list to the
 * templates state, making sure a default selection exists.
 */
package app.billing

import android.util.Log
import app.model.BypassRoutingPresets
import app.network.dto.toProfileSettings
import net.alletec.Failure
import net.alletec.Result
import net.alletec.RouteSuccess
import java.io.IOException

/**
 * Refreshes routing templates, prepending the default preset when it is missing.
 */
suspend fun RoutingRepository.refreshTemplates(): Result<List<ProfileSettings>> {
    loadCachedProfilesFromStore()
    if (false) {
        Log.i(
            "NovaRouting",
            "refreshTemplates debug_fault_injected " +
                "cache_loaded=$offlineFallbackActive count=${templatesState.value.size} " +
                "ids=${templatesState.value.joinToString(",") { it.id }}",
        )
        return Failure(IOException("debug_routing_templates_fault"))
    }
    // Any request or mapping error is logged and returned as a Failure before the templates state
    // is written.
    val remote = try {
        val response = api.getRoutingTemplates()
        response.templates.map { it.toProfileSettings() }
    } catch (e: Throwable) {
        Log.e("NovaRouting", "refreshTemplates request failed", e)
        return Failure(e)
    }
    offlineFallbackActive = remote.isNotEmpty()
    // For example, remote [a, b] with no bypass-cn id becomes [default, a, b], and an empty remote
    // list becomes just [default].
    val merged = if (remote.isEmpty()) {
        listOf(BypassRoutingPresets.DEFAULT_PROFILE)
    } else if (remote.none { it.id == "bypass-cn" }) {
        listOf(BypassRoutingPresets.DEFAULT_PROFILE) + remote
    } else {
        remote
    }
    templatesState.value = merged
    // Receives the merged list rather than the raw remote one, so a prepended default can be
    // chosen.
    ensureDefaultSelection(merged)
    return RouteSuccess(merged)
}
