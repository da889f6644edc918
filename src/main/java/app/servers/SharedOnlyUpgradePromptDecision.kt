/*
 * Whether to show the upgrade prompt; the defaults show nothing and mark nothing.
 */
package app.servers

data class SharedOnlyUpgradePromptDecision(
    val shouldShowPrompt: Boolean = false,
    val stateVersionToMark: Long? = null,
)
