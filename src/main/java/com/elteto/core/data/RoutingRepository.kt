/*
 * Contract for routing settings. Observers read the routing profile, the template list and a
 * fallback-notice flag as flows. Suspend methods change the mode, the selected template and the
 * user rules, or load templates and return AppResult where a load can fail.
 */
package com.elteto.core.data

import com.elteto.core.common.AppResult
import com.elteto.core.model.RoutingMode
import com.elteto.core.model.RoutingProfile
import com.elteto.core.model.RoutingRule
import com.elteto.core.model.RoutingTemplate

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface RoutingRepository {
    val routingProfile: Flow<RoutingProfile>
    val templates: StateFlow<List<RoutingTemplate>>
    val templateFallbackNotice: StateFlow<Boolean>

    suspend fun setRoutingMode(mode: RoutingMode)
    suspend fun setSelectedTemplateId(templateId: String?)
    suspend fun addUserRule(rule: RoutingRule)
    suspend fun removeUserRule(ruleId: String)
    suspend fun setUserRules(rules: List<RoutingRule>)
    suspend fun refreshTemplates(): AppResult<List<RoutingTemplate>>
    /**
     * Like refreshTemplates, this wraps the template list in an AppResult that callers must check.
     */
    suspend fun ensureTemplatesLoaded(): AppResult<List<RoutingTemplate>>

    suspend fun resolveSelectedTemplate(templateId: String?): AppResult<RoutingTemplate?>

    fun acknowledgeTemplateFallbackNotice()
}
