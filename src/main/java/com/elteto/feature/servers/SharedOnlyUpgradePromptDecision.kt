/*
 * Says whether to show the prompt, plus a state version to record, null by default.
 */
package com.elteto.feature.servers

data class SharedOnlyUpgradePromptDecision(
    val shouldShowPrompt: Boolean,
    val stateVersionToMark: Long? = null
)
