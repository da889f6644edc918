/*
 * Models each step of the alias binding flow as a closed set of states: singletons for states
 * without data, and data classes that carry the alias with a masked email, a binding id, or an
 * error. Because the interface is sealed, a `when` over a state can be exhaustive.
 */
package com.elteto.app

sealed interface GrowthAcceptanceFlowState {
    data object Ready : GrowthAcceptanceFlowState
    data object Unavailable : GrowthAcceptanceFlowState
    data object LoadingHandoff : GrowthAcceptanceFlowState

    data class Binding(
        val alias: String,
        val maskedEmail: String,
    ) : GrowthAcceptanceFlowState

    data class AliasesReady(
        val aliases: List<GrowthAcceptanceAliasOption>,
    ) : GrowthAcceptanceFlowState

    data class SendingCode(
        val alias: String,
        val maskedEmail: String,
    ) : GrowthAcceptanceFlowState

    /**
     * errorMessage defaults to null, so the same state serves both the first prompt and a retry
     * after a rejected code.
     */
    data class AwaitingCode(
        val alias: String,
        val maskedEmail: String,
        val errorMessage: String? = null,
    ) : GrowthAcceptanceFlowState

    data class Bound(
        val alias: String,
        val bindingId: String,
    ) : GrowthAcceptanceFlowState

    /**
     * canRetry defaults to false, so an error can only be retried if the code creating it sets
     * this.
     */
    data class Error(
        val message: String,
        val canRetry: Boolean = false,
    ) : GrowthAcceptanceFlowState
}
