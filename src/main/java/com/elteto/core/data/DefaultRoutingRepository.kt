/*
 * Keeps the routing template catalogue and the user's routing preferences, reading and writing
 * preferences through AppPreferencesStore and fetching templates from EltetoApiService. Fetched
 * templates are merged with a built-in template and published on the templates StateFlow. The
 * stored template selection is then checked against that list. A failed fetch is turned into a
 * fallback, so callers resolving a template still get one. The hasLoadedFromBackend flag decides
 * whether ensureTemplatesLoaded reuses the cached list or fetches again.
 */
package com.elteto.core.data

import android.util.Log
import com.elteto.core.common.AppDispatchers
import com.elteto.core.common.AppResult
import com.elteto.core.model.RoutingDefaults
import com.elteto.core.model.RoutingMode
import com.elteto.core.model.RoutingProfile
import com.elteto.core.model.RoutingRule
import com.elteto.core.model.RoutingTemplate
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.toDomain
import com.elteto.core.storage.AppPreferencesStore
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

// Id of the built-in template used as fallback selection.
private const val DEFAULT_ROUTING_TEMPLATE_ID = "bypass-cn"

class DefaultRoutingRepository(
    private val apiService: EltetoApiService,
    private val appPreferencesStore: AppPreferencesStore,
    private val dispatchers: AppDispatchers = AppDispatchers(),
    private val debugLogging: Boolean = false,
    private val templatesFaultInjected: () -> Boolean = { false }
) : RoutingRepository {
    // Seeded with the built-in template so templates is never empty before the first fetch, and
    // stays usable if fetching fails.
    private val mutableTemplates = MutableStateFlow(listOf(RoutingDefaults.builtinChinaDirectTemplate))

    override val routingProfile: Flow<RoutingProfile> = appPreferencesStore.routingProfile
    override val templates: StateFlow<List<RoutingTemplate>> = mutableTemplates.asStateFlow()
    private val mutableFallbackNotice = MutableStateFlow(false)
    override val templateFallbackNotice: StateFlow<Boolean> = mutableFallbackNotice.asStateFlow()

    // Set only by withDefaultTemplate, and true only when the backend returned at least one
    // template; after an empty response ensureTemplatesLoaded keeps fetching.
    private var hasLoadedFromBackend = false

    override fun acknowledgeTemplateFallbackNotice() {
        mutableFallbackNotice.value = false
    }

    override suspend fun refreshTemplates(): AppResult<List<RoutingTemplate>> = withContext(dispatchers.io) {
        // The injected fault returns early, so the cached list, the flag and the stored selection
        // are left untouched.
        if (templatesFaultInjected()) {
            Log.i(
                "EltetoRouting",
                "refreshTemplates debug_fault_injected cache_loaded=${hasLoadedFromBackend} " +
                    "count=${mutableTemplates.value.size} ids=${mutableTemplates.value.joinToString(",") { it.id }}"
            )
            return@withContext AppResult.Failure(IOException("debug_routing_templates_fault"))
        }
        logDebug("refreshTemplates request start")
        val backendTemplates = runCatching { apiService.getRoutingTemplates().templates.map { it.toDomain() } }
            .getOrElse { error ->
                Log.e("EltetoRouting", "refreshTemplates request failed", error)
                return@withContext AppResult.Failure(error)
            }
        // The merged list is published before the stored selection is checked against it, so
        // observers see the list the selection was validated with.
        val mergedTemplates = withDefaultTemplate(backendTemplates)
        mutableTemplates.value = mergedTemplates
        sanitizeSelectedTemplate(mergedTemplates)
        logDebug("refreshTemplates request success count=${mergedTemplates.size}")
        AppResult.Success(mergedTemplates)
    }

    override suspend fun ensureTemplatesLoaded(): AppResult<List<RoutingTemplate>> {
        return if (hasLoadedFromBackend) {
            AppResult.Success(templates.value)
        } else {
            refreshTemplates()
        }
    }

    override suspend fun resolveSelectedTemplate(templateId: String?): AppResult<RoutingTemplate> {
        // Null, empty or whitespace-only ids fall back to the default id; " abc " becomes "abc".
        val targetId = templateId?.trim().orEmpty().ifBlank { DEFAULT_ROUTING_TEMPLATE_ID }
        return when (val templatesResult = ensureTemplatesLoaded()) {
            is AppResult.Success -> {
                // The lookup tries the requested id, then the default id, then the built-in
                // template, so a result is always found.
                val template = templatesResult.value.firstOrNull { it.id == targetId }
                    ?: templatesResult.value.firstOrNull { it.id == DEFAULT_ROUTING_TEMPLATE_ID }
                    ?: RoutingDefaults.builtinChinaDirectTemplate
                AppResult.Success(template)
            }
            is AppResult.Failure -> {
                // A failed load is answered from the cached list and still reported as Success, so
                // this method never returns Failure.
                val cachedTemplates = templates.value
                val cachedTemplate = cachedTemplates.firstOrNull { it.id == targetId }
                    ?: cachedTemplates.firstOrNull { it.id == DEFAULT_ROUTING_TEMPLATE_ID }
                    ?: RoutingDefaults.builtinChinaDirectTemplate
                Log.i(
                    "EltetoRouting",
                    "resolveSelectedTemplate templates_unavailable requested=$targetId resolved=${cachedTemplate.id} builtin=${cachedTemplate.builtin} cache_loaded=$hasLoadedFromBackend"
                )
                AppResult.Success(cachedTemplate)
            }
        }
    }

    override suspend fun setRoutingMode(mode: RoutingMode) {
        appPreferencesStore.setRoutingMode(mode)
    }

    override suspend fun setSelectedTemplateId(templateId: String?) {
        // A blank id exits the method without writing, so the stored selection keeps its previous
        // value.
        val normalized = templateId?.trim().orEmpty().ifBlank { return }
        appPreferencesStore.setRoutingSelectedTemplateId(normalized)
    }

    override suspend fun setUserRules(rules: List<RoutingRule>) {
        appPreferencesStore.setRoutingUserRules(rules)
    }

    override suspend fun addUserRule(rule: RoutingRule) {
        // Reads the current rules once and writes back the list with the rule appended; an
        // existing rule with the same id is not replaced.
        val current = appPreferencesStore.routingProfile.first().userRules
        appPreferencesStore.setRoutingUserRules(current + rule)
    }

    override suspend fun removeUserRule(ruleId: String) {
        val current = appPreferencesStore.routingProfile.first().userRules
        // Drops every rule with this id; an unknown id writes the same list back.
        appPreferencesStore.setRoutingUserRules(current.filterNot { it.id == ruleId })
    }

    private fun withDefaultTemplate(backendTemplates: List<RoutingTemplate>): List<RoutingTemplate> {
        // For example, backend templates [a, b] give [built-in, a, b] and set the flag; an empty
        // response gives [built-in] and leaves the flag false.
        hasLoadedFromBackend = backendTemplates.isNotEmpty()
        if (backendTemplates.isEmpty()) {
            return listOf(RoutingDefaults.builtinChinaDirectTemplate)
        }
        return if (backendTemplates.any { it.id == DEFAULT_ROUTING_TEMPLATE_ID }) {
            backendTemplates
        } else {
            listOf(RoutingDefaults.builtinChinaDirectTemplate) + backendTemplates
        }
    }

    private suspend fun sanitizeSelectedTemplate(templates: List<RoutingTemplate>) {
        // With no stored selection there is nothing to validate, so the method returns early.
        val storedTemplateId = appPreferencesStore.routingSelectedTemplateId.first() ?: return
        val stillAvailable = templates.any {
            // A hidden template counts as unavailable unless it is the default one, so a stored
            // hidden id is reset to the default.
            it.id == storedTemplateId && (!it.displayHidden || it.id == DEFAULT_ROUTING_TEMPLATE_ID)
        }
        if (!stillAvailable) {
            appPreferencesStore.setRoutingSelectedTemplateId(DEFAULT_ROUTING_TEMPLATE_ID)
            // The notice stays true until acknowledgeTemplateFallbackNotice clears it.
            mutableFallbackNotice.value = true
        }
    }

    private fun logDebug(message: String) {
        if (debugLogging) {
            Log.d("EltetoRouting", message)
        }
    }
}
