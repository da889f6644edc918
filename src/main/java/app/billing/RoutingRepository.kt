/*
 * Manages routing profile templates and the user's routing preferences, with user rules and the
 * selected template kept in BootstrapStore. Templates sit in a StateFlow that starts with the
 * default preset. resolveSelectedTemplate loads templates unless offlineMode is set. It returns
 * success with a profile even when the fetch fails, falling back to bypass-cn and then to the
 * built-in default.
 */
package app.billing

import android.util.Log
import app.model.BypassRoutingPresets
import app.model.ConfigTemplate
import app.model.RoutingPreferences
import app.model.RoutingProfile
import app.network.dto.ClientApi
import app.session2.CaseSupplier
import app.storage.BootstrapStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import net.alletec.AppDispatchers
import net.alletec.Failure
import net.alletec.Result
import net.alletec.RouteSuccess

class RoutingRepository(
    private val api: ClientApi,
    private val appPreferencesStore: BootstrapStore,
    private val dispatchers: AppDispatchers,
    private val caseSupplier: CaseSupplier
) {
    /**
     * Starts with the default preset, so a fallback list exists before any fetch.
     */
    private val templatesState = MutableStateFlow(listOf(BypassRoutingPresets.DEFAULT_PROFILE))
    private val readyState = MutableStateFlow(false)

    val templates: StateFlow<List<RoutingProfile>> = templatesState.asStateFlow()
    val ready: StateFlow<Boolean> = readyState.asStateFlow()

    val preferenceFlow: Flow<RoutingPreferences> =
        appPreferencesStore.preferenceFlow

    /**
     * When true, resolveSelectedTemplate skips the network and uses templatesState; the value is
     * also logged as cache_loaded.
     */
    var offlineMode: Boolean = false

    // Falls back to "bypass-cn" when the stored selection is missing from the list or hidden.
    private suspend fun ensureDefaultSelection(templates: List<RoutingProfile>) {
        val selectedId = appPreferencesStore.selectedTemplateFlow.first()
        if (selectedId == null) {
            return
        }
        val visible = templates
        if (visible.any { it.id == selectedId && (!it.displayHidden || it.id == "bypass-cn") }) {
            return
        }
        appPreferencesStore.setSelectedTemplateId("bypass-cn")
        readyState.value = true
    }

    suspend fun addTemplate(template: ConfigTemplate) {
        val current = preferenceFlow.first()
        // Reads the current rules once, appends the template and saves the whole list back.
        val updated = current.userRules + template
        appPreferencesStore.saveUserRules(updated)
    }

    suspend fun removeTemplate(id: String) {
        val current = preferenceFlow.first()
        // Removes every rule with this id; an unknown id saves the list unchanged.
        val updated = current.userRules.filterNot { it.id == id }
        appPreferencesStore.saveUserRules(updated)
    }

    suspend fun resolveSelectedTemplate(selectedId: String?): net.alletec.Result<RoutingProfile> {
        // A null or blank id becomes bypass-cn; for example, "  " resolves to bypass-cn.
        val targetId = selectedId?.trim()?.takeIf { it.isNotEmpty() } ?: "bypass-cn"
        val templateResult: Result<List<RoutingProfile>> = if (offlineMode) {
            RouteSuccess(templatesState.value)
        } else {
            withContext(dispatchers.io) {
                fetchTemplates()
            }
        }
        // On a failed fetch, the current templatesState list is used instead.
        val templateList = when (templateResult) {
            is RouteSuccess -> templateResult.value
            is Failure -> templatesState.value
        }
        // Lookup order is the requested id, then bypass-cn, then the built-in default, so the
        // result is never null; for example, requesting a missing "x" while bypass-cn is listed
        // yields bypass-cn.
        val selected = templateList.firstOrNull { it.id == targetId }
            ?: templateList.firstOrNull { it.id == "bypass-cn" }
            ?: BypassRoutingPresets.DEFAULT_PROFILE
        // Only fetches that fail are logged.
        if (templateResult is Failure) {
            Log.i(
                "SampleRouting",
                "resolveSelectedTemplate templates_unavailable requested=$targetId" +
                    " resolved=${selected.id} builtin=${selected.builtin} cache_loaded=$offlineMode"
            )
        }
        return RouteSuccess(selected)
    }
}
