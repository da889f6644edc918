/*
 * Adapts three captured values into a two-argument function whose meaning depends on kind. The
 * composable kinds take a Composer and changed flags; they skip when the flags mark the call
 * unchanged and the composer is skipping, and otherwise remember click actions keyed on their
 * captured inputs. Those actions are rebuilt only when an input changed or nothing is remembered
 * yet, so their identity stays stable across recompositions. Kind 1 instead starts a checkout from
 * a plan id and offer. The captured values are cast per kind, so wrong types fail only when
 * invoked.
 */
package app.session2

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import app.actions.StateAction
import app.connections.ConnectionItemAction
import app.connections.ConnectionMenuAction
import app.connections.ConnectionsComposables
import app.connections.ConnectionsScreen
import app.connections.RecentConnection
import app.model.PlanOffer
import app.model.ServerItem
import app.model.SignedIn

/**
 * Two-argument bodies selected by [kind]: kinds 0, 2 and the default are composable content
 * (composer, changed flags); kind 1 is the plan checkout callback (plan id, plan offer).
 */
internal class ComposeContent(
        private val first: Any?,
        private val second: Any?,
        private val third: Any?,
        private val kind: Int,
) : (Any?, Any?) -> Unit {
    override fun invoke(
            param: Any?,
            extra: Any?,
    ) = when (kind) {
        0 -> run {
            val composer = param as Composer
            // When the low two bits of the flags equal 2 and the composer is skipping, the group
            // is skipped and the earlier output is kept.
            if (((extra as Number).toInt() and 3) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                composer.startReplaceGroup(-1575027768)
                val actions = first as HomeActions
                val balance = composer.changedInstance(actions)
                val keyId = second as ServerItem
                val sponsor = composer.changedInstance(keyId)
                val foregroundRef = third as MutableState<*>
                var value = composer.rememberedValue()
                // If either captured input changed by instance, a new StateAction replaces the
                // remembered one; otherwise the earlier action is reused.
                val z = balance or sponsor
                if (z || value === Composer.Empty) {
                    value = StateAction(actions, keyId, foregroundRef, 8)
                    composer.updateRememberedValue(value)
                }
                val updateHandler = value as Function0<*>

                composer.endReplaceGroup()
                // The remembered action and HomeComposables.buttonContent are handed on as the
                // click handler and content.
                r0.W_2.g(updateHandler, null, false, null, null, null, HomeComposables.buttonContent, composer, 805306368, 510)
            }
        }

        1 -> run {
            // Kind 1 gets the plan id as param and the PlanOffer as extra; the account state and
            // checkout model are captured.
            val planId = param as String
            val offerId = (extra as PlanOffer).offerId
            val origin = PurchaseEntryPoint.ACCOUNT
            val accountState = third as State<*>
            // Only a signed-in account with an active subscription passes true.
            val z = if ((accountState.value as AccountSnapshot).session is SignedIn) {
                (accountState.value as AccountSnapshot).subscription?.isActive == true
            } else {
                false
            }
            val checkout = first as CheckoutViewModel
            // The boolean is true only for a signed-in account whose subscription is active;
            // signed-out or no subscription passes false.
            checkout.startCheckout(planId, offerId, origin, z, null)
            // The phase is read right after startCheckout returns, so the captured callback runs
            // only if the phase already reads AWAITING_AUTHENTICATION at that moment.
            if (checkout.state.value.phase == CheckoutPhase.AWAITING_AUTHENTICATION) {
                (second as Function0<*>).invoke()
            }
        }

        2 -> run {
            // Kind 2 emits a column of recent-connection rows with 12 spacing, building its layout
            // node by hand before the children.
            val composer = param as Composer
            if (((extra as Number).toInt() and 3) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                val spacing = 12f
                val columnModifier = androidx.compose.foundation.layout.b_2.h(Modifier, spacing, 4)
                val measurePolicy = c0.s_2.a(c0.f_2(2), G0.b_2.G, composer, 6)
                val keyHash = composer.compoundKeyHash
                val localMap = composer.currentCompositionLocalMap
                val materialized = G0.a_2.c(columnModifier, composer)
                val factory = f1.j_2.b
                composer.startReusableNode()
                // On first composition a node is created; afterwards the existing node is reused.
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                u0.d_2.W(f1.j_2.f, measurePolicy, composer)
                u0.d_2.W(f1.j_2.e, localMap, composer)
                val setKeyHash = f1.j_2.g
                // The key hash is written on insert or when the remembered value differs from the
                // current one.
                if (composer.inserting || composer.rememberedValue() != keyHash) {
                    X.L_2.p(keyHash, composer, keyHash, setKeyHash)
                }
                u0.d_2.W(f1.j_2.d, materialized, composer)
                composer.startReplaceGroup(2093213880)
                val items = first as List<*>
                // Each row remembers two ConnectionItemAction objects, kinds 2 and 3, each rebuilt
                // when its callback or the item changes.
                items.forEachIndexed { index, element ->
                    val item = element as RecentConnection
                    composer.startReplaceGroup(-188722364)
                    val onSelect = second as Function1<*, *>
                    val selectChanged = composer.changed(onSelect) or composer.changedInstance(item)
                    var selectAction = composer.rememberedValue()
                    if (selectChanged || selectAction === Composer.Empty) {
                        selectAction = ConnectionItemAction(onSelect, item, 2)
                        composer.updateRememberedValue(selectAction)
                    }
                    val onClick = selectAction as Function0<*>
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-188720313)
                    val onSecondary = third as Function1<*, *>
                    val secondaryChanged = composer.changed(onSecondary) or composer.changedInstance(item)
                    var secondaryAction = composer.rememberedValue()
                    if (secondaryChanged || secondaryAction === Composer.Empty) {
                        secondaryAction = ConnectionItemAction(onSecondary, item, 3)
                        composer.updateRememberedValue(secondaryAction)
                    }
                    val onSecondaryClick = secondaryAction as Function0<*>
                    composer.endReplaceGroup()
                    ConnectionsScreen.RecentConnectionRow(item, onClick, onSecondaryClick, false, null, null, composer, 0, 56)
                    composer.startReplaceGroup(2093221678)
                    // Divider between rows, none after the last one.
                    if (index != items.lastIndex) {
                        // With three items, dividers follow indexes 0 and 1 only, since lastIndex
                        // is 2.
                        val dividerModifier = androidx.compose.foundation.a_2.b(
                            androidx.compose.foundation.layout.b_2.i(
                                androidx.compose.foundation.layout.c_2.d(Modifier, 1.0f), spacing, 0.0f, 2,
                            ),
                            ConnectionsScreen.DividerColor,
                            RectangleShape,
                        )
                        val thickness = 1f
                        c0.n_2.a(androidx.compose.foundation.layout.c_2.l(dividerModifier, thickness, thickness), composer, 6)
                    }
                    composer.endReplaceGroup()
                }
                // Groups close in reverse order of opening: each row group inside the loop, then
                // the list group, then the node.
                composer.endReplaceGroup()
                composer.endNode()
            }
        }

        else -> run {
            // The default kind builds a menu button whose action, a ConnectionMenuAction over the
            // callback, connection and form state, is rebuilt when the callback or connection
            // instance changes.
            val composer = param as Composer
            if ((3 and (extra as Number).toInt()) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                composer.startReplaceGroup(-151324255)
                val onExecute = first as Function1<*, *>
                val execute = composer.changed(onExecute)
                val keyId = second as RecentConnection
                val encryptWork = execute or composer.changedInstance(keyId)
                val formState = third as MutableState<*>
                var value = composer.rememberedValue()
                if (encryptWork || value === Composer.Empty) {
                    val buildFn = ConnectionMenuAction(onExecute, keyId, formState, 1)
                    composer.updateRememberedValue(buildFn)
                    value = buildFn
                }
                val updateHandler = value as Function0<*>

                composer.endReplaceGroup()
                // ConnectionsComposables.menuIcon is passed as the button content.
                r0.W_2.g(updateHandler, null, false, null, null, null, ConnectionsComposables.menuIcon, composer, 805306368, 510)
            }
        }
    }
}
