/*
 * Implements a two-argument function whose behaviour is chosen by variant, and the ten constructor
 * fields hold different types in each branch. Variant 0 starts a checkout through
 * CheckoutViewModel. If the view model then waits for authentication, variant 0 also opens the
 * login flow through four boolean states. Variant 1 composes a server group card: a header with
 * title, node count, latency and an optional plan line, then one ServerRow per node with thin
 * dividers between rows. Any other variant passes its fields on to ServerScreen, and each branch
 * casts the fields it needs on entry.
 */
package app.session2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import app.main.startCheckoutLogin
import app.model.Authenticated
import app.model.DirectCheckoutVariant
import app.model.ProfileInfo
import app.servers.GlobeBackground
import app.servers.SectionHeader
import app.servers.ServerDividerColor
import app.servers.ServerItemUiModel
import app.servers.ServerListDependencies
import app.servers.ServerMutedColor
import app.servers.ServerRow
import app.servers.ServerScreen
import app.servers.ServerTitleColor
import app.servers.localizedLabel

class NodeListContent(
    private val model: Any?,
    private val planLabel: Any?,
    private val nodes: Any?,
    private val latencyMillis: Any?,
    private val planName: Any?,
    private val sharedNodeId: Any?,
    private val ordinaryNodeId: Any?,
    private val onRetry: Any?,
    private val onSelect: Any?,
    private val variant: Int,
) : (Any?, Any?) -> Unit {
    override operator fun invoke(p1: Any?, p2: Any?) {
        when (variant) {
            0 -> {
                // In this branch p1 is the plan id and p2 the checkout variant, which is sent on
                // as its wire value.
                val planId = p1 as String
                val checkoutVariant = (p2 as DirectCheckoutVariant).wireValue
                // Email counts as verified only when the auth state is Authenticated and the
                // profile reports emailVerified true; a null profile or any other auth state gives
                // false.
                val emailVerified = (nodes as State<*>).value is Authenticated &&
                    ((latencyMillis as State<*>).value as ProfileInfo?)?.emailVerified == true
                // In this branch the fields are reused as the view model, payment method and state
                // holders, so their names do not describe their contents here.
                val viewModel = model as CheckoutViewModel
                viewModel.startCheckout(
                    planId,
                    checkoutVariant,
                    planLabel as PaymentMethod,
                    emailVerified,
                    (planName as State<*>).value as String?,
                )
                // The stage is read right after startCheckout returns, so login starts only if
                // that call has already moved the stage to AWAITING_AUTHENTICATION.
                if (viewModel.uiStateFlow.value.stage === AuthStatus.AWAITING_AUTHENTICATION) {
                    startCheckoutLogin(
                        sharedNodeId as MutableState<Boolean>,
                        ordinaryNodeId as MutableState<Boolean>,
                        onRetry as MutableState<Boolean>,
                        onSelect as MutableState<Boolean>,
                    )
                }
            }
            1 -> {
                p1 as Composer
                // The low two bits of p2 equal 2 when the caller reports nothing changed; if the
                // composer is also skipping, the whole group is skipped and nothing is drawn, and
                // any other flag value recomposes the card.
                if (((p2 as Number).toInt() and 3) == 2 && p1.skipping) {
                    p1.skipToGroupEnd()
                } else {
                    // Here nodes holds the rows, model the title, latencyMillis a nullable Int,
                    // and planLabel and planName the optional plan text.
                    val nodeList = nodes as List<ServerItemUiModel>
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(14.dp, 14.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(
                                modifier = Modifier.size(38.dp).background(GlobeBackground, CircleShape),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text("🌐", color = ServerTitleColor, style = MaterialTheme.typography.titleMedium)
                            }
                            // The text column takes the remaining width; its plan line appears
                            // only when planLabel is non-blank, joined after planName when that is
                            // set, e.g. "Pro · Monthly", or shown alone when planName is null.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(model as String, color = ServerTitleColor, style = MaterialTheme.typography.titleMedium)
                                Row(
                                    modifier = Modifier.padding(top = 6.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // The count is the list size as text, so an empty list shows
                                    // "0"; labels are picked from five language variants.
                                    SectionHeader(
                                        nodeList.size.toString(),
                                        localizedLabel("Nodes", "العقد", "节点", "گره\u200cها", "Düğümler"),
                                    )
                                    // Latency is shown in milliseconds, e.g. 42 becomes "42ms",
                                    // and a null value shows "--".
                                    SectionHeader(
                                        (latencyMillis as Int?)?.let { "${it}ms" } ?: "--",
                                        localizedLabel("Latency", "زمن الاستجابة", "延迟", "تأخیر", "Gecikme"),
                                    )
                                }
                                (planLabel as String?)?.takeIf { it.isNotBlank() }?.let { subtitle ->
                                    Text(
                                        text = listOfNotNull(planName as String?, subtitle).joinToString(" · "),
                                        modifier = Modifier.padding(top = 8.dp),
                                        color = ServerMutedColor,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                            }
                        }
                        Column(
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                        ) {
                            // A row is selected when its id equals sharedNodeId. The shared-node
                            // badge goes only to a shared node at index 0; otherwise the
                            // ordinary-node badge goes to the row whose id matches ordinaryNodeId.
                            // A shared node further down the list can therefore still get the
                            // ordinary badge.
                            nodeList.forEachIndexed { i, n ->
                                val selected = n.id == sharedNodeId as String?
                                val badge = if (n.isShared && i == 0) {
                                    "elteto.servers.shared_node"
                                } else if (n.id == ordinaryNodeId as String?) {
                                    "elteto.servers.ordinary_node"
                                } else {
                                    null
                                }
                                val onSelectNode = onRetry as (ServerItemUiModel) -> Unit
                                // Each click lambda is remembered per callback and node, so a row
                                // keeps the same lambda across recompositions until either of them
                                // changes.
                                val onClick = remember(onSelectNode, n) { { onSelectNode(n) } }
                                val onConnectNode = onSelect as (ServerItemUiModel) -> Unit
                                val onConnect = remember(onConnectNode, n) { { onConnectNode(n) } }
                                // onRetry is the row-click handler and onSelect the connect
                                // handler in this branch, despite their names.
                                ServerRow(n, onClick, onConnect, selected, badge)
                                // Thin separator between rows, omitted after the last one.
                                if (i != nodeList.lastIndex) {
                                    // Three nodes give two dividers, and an empty list draws
                                    // neither rows nor dividers.
                                    Box(
                                        Modifier
                                            .fillMaxWidth()
                                            .padding(horizontal = 12.dp)
                                            .background(ServerDividerColor, RectangleShape)
                                            .size(1.dp, 1.dp),
                                    )
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                p1 as Composer
                // Uses the same skip rule as the node-list branch.
                if (((p2 as Number).toInt() and 3) == 2 && p1.skipping) {
                    p1.skipToGroupEnd()
                } else {
                    // Fields are passed to ServerScreen by position, so their order must match its
                    // parameters.
                    ServerScreen(
                        model as ServerListDependencies,
                        planLabel as () -> Unit,
                        nodes as (ServerItemUiModel) -> Unit,
                        latencyMillis as () -> Unit,
                        planName as String,
                        sharedNodeId as Modifier,
                        ordinaryNodeId as @Composable () -> Unit,
                        onRetry as (ServerItemUiModel) -> Unit,
                        onSelect as @Composable () -> Unit,
                    )
                }
            }
        }
    }
}
