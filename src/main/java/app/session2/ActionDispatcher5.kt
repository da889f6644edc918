/*
 * Implements three unrelated click actions in one callable class, selected by kind. Each public
 * constructor stores a fixed kind and packs its arguments into the generic slots first through
 * fifth, in its own order, and invoke casts the slots back using that same layout. Kind 0 submits
 * or discards a rule form and then resets it, kind 1 runs a group-specific step and copies one
 * state into another, and kind 2 optionally reconciles checkout before starting a link auth flow.
 */
package app.session2

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import app.auth2.AuthMode
import app.ui.beginAuthFlow
import kotlinx.coroutines.launch

internal class ActionDispatcher5 private constructor(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: MutableState<*>,
    private val fifth: MutableState<*>,
) : () -> Unit {
    /**
     * Slot order here is owner, ruleDetail, dialogVisible, ruleKind, ruleInput, so kind 0 in
     * invoke reads ruleKind from fourth and ruleDetail from second.
     */
    constructor(
        owner: AccountOwner,
        ruleKind: MutableState<RuleKind>,
        ruleInput: MutableState<String>,
        ruleDetail: MutableState<RuleDetail>,
        dialogVisible: MutableState<Boolean>,
    ) : this(0, owner, ruleDetail, dialogVisible, ruleKind, ruleInput)

    /**
     * This overload differs from the kind 2 one only in its third parameter, a
     * ReactivationLifecycle rather than a MutableState.
     */
    constructor(
        route: EmailAuthRoute,
        checkout: CheckoutViewModel,
        lifecycle: ReactivationLifecycle,
        source: MutableState<*>,
        target: MutableState<*>,
    ) : this(1, route, checkout, lifecycle, source, target)

    /**
     * Slots end up as route, pendingState, checkout, authState, returnState, and beginAuthFlow
     * later gets them back as authState, returnState, pendingState.
     */
    constructor(
        route: EmailAuthRoute,
        checkout: CheckoutViewModel,
        authState: MutableState<*>,
        returnState: MutableState<*>,
        pendingState: MutableState<*>,
    ) : this(2, route, pendingState, checkout, authState, returnState)

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            0 -> {
                val owner = first as AccountOwner
                val kindState = fourth as MutableState<RuleKind>
                val inputState = fifth as MutableState<String>
                val detailState = second as MutableState<RuleDetail>
                val visibleState = third as MutableState<Boolean>
                // The form values are copied into locals before the reset below, so the launched
                // addRule still sees what was typed.
                val pattern = kindState.value
                val raw = inputState.value
                val action = detailState.value
                val cleaned = raw.trim()
                // Input of "  " trims to empty, so no rule is added, yet the form is still cleared
                // and the dialog hidden.
                if (owner.canEditRules &&
                    cleaned.isNotBlank()
                ) {
                    owner.viewModelScope.launch {
                        owner.addRule(pattern, cleaned, action)
                    }
                }
                // The reset runs whether or not a rule was submitted.
                inputState.value = ""
                kindState.value = RuleKind.DOMAIN
                detailState.value = RuleDetail.DIRECT
                visibleState.value = false
            }
            1 -> {
                // Dispatch on the declaration order of the route's group.
                when ((first as EmailAuthRoute).group.ordinal) {
                    // Reordering the group's constants would change which branch runs for a route.
                    0 -> Unit
                    1 -> (second as CheckoutViewModel).reconcileCheckout()
                    2 -> (third as ReactivationLifecycle).retry()
                    else -> throw NoWhenBranchMatchedException()
                }
                (fifth as MutableState<Any?>).value = fourth.value
            }
            else -> {
                // Here the group is compared by constant rather than by ordinal as in kind 1.
                if ((first as EmailAuthRoute).group == VpnGroup.CHECKOUT) {
                    (third as CheckoutViewModel).reconcileCheckout()
                }
                beginAuthFlow(
                    fourth as MutableState<Any?>,
                    fifth as MutableState<Any?>,
                    second as MutableState<Any?>,
                    AuthMode.LINK,
                    NavigationRoute,
                )
            }
        }
    }
}
