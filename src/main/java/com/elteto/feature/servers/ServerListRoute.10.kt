/*
 * Renders the server list screen as one lazy column over a dark vertical gradient. From top to
 * bottom it shows an optional refreshing row, an optional error card, four skeleton cards during
 * the initial load, then one item per protocol group from state.serversGroupedByProtocolTransport.
 * Each group pairs a protocol chip with a disclosure that holds its transport selector and server
 * rows. Both the chip and the selector report through onProtocolTransportFilterChange, and the
 * screen keeps no filter state of its own: it reads the current selection back from state. Row
 * taps and star taps pass the server id to onSelect and onToggleFavorite.
 */
package com.elteto.feature.servers

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * Stateless entry point: every input comes in through state or parameters. animationsEnabled is
 * passed to both the chip and the disclosure, and highlightedServerId singles out at most one row
 * by id.
 */
@Composable
fun ServerListRoute(
    state: ServerListScreenState,
    isSearchFocused: Boolean,
    onQueryChange: (String) -> Unit,
    onSearchFocusChange: (Boolean) -> Unit,
    onRefresh: () -> Unit,
    onProtocolTransportFilterChange: (String) -> Unit,
    onFavoriteFilterChange: (String) -> Unit,
    onSelect: (String) -> Unit,
    onToggleFavorite: (String) -> Unit,
    onConnectCurrent: () -> Unit,
    onImportConfiguration: () -> Unit,
    onStartFreeTrial: () -> Unit,
    onUpgradeFromAd: () -> Unit,
    modifier: Modifier = Modifier,
    animationsEnabled: Boolean = true,
    highlightedServerId: String? = null,
) {
    val favoritesLabel = serverText(
        "Favorites", "المفضلة", "收藏", "علاقه\u200cمندی\u200cها", "Favoriler",
    )
    // Groups are emitted in this list's order, and each group's protocolId is its LazyColumn key.
    // Ids must therefore be distinct across groups and must not equal any "server-loading-N" key,
    // because LazyColumn rejects duplicate keys.
    val shown = state.serversGroupedByProtocolTransport

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(Color(0xFF050710), Color(0xFF03040A)),
                ),
            ),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 12.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // weight(1f) gives the list the Column's remaining height, so it scrolls inside that
            // space instead of measuring unbounded.
            LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // The refreshing row is added above the existing items rather than replacing them,
                // so groups stay visible while a refresh runs.
                if (state.isRefreshing) {
                    item {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(14.dp),
                                strokeWidth = 2.dp,
                                color = AccentSecondary,
                            )
                            Text(
                                serverText(
                                    "Refreshing servers...",
                                    "جار تحديث السيرفرات...",
                                    "正在刷新服务器...",
                                    "در حال بروزرسانی سرورها...",
                                    "Sunucular yenileniyor...",
                                ),
                                color = TextMuted,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
                // The error card, the skeletons and the groups are checked independently; if
                // several conditions hold at once, all of them appear together.
                if (state.errorMessage != null) {
                    item { EmptyStateCard(message = state.errorMessage) }
                }
                if (state.isInitialLoading) {
                    // Four fixed placeholders with keys server-loading-0 through server-loading-3.
                    items(4, key = { "server-loading-$it" }) { ServerSkeletonCard() }
                }

                shown.forEach { group ->
                    item(key = group.protocolId) {
                        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                            // The click toggles the selection. If this group is selected it sends
                            // "", otherwise it sends the group's id; with p1 selected, tapping p1
                            // sends "" and tapping p2 sends "p2". The chip is 68% of the list's
                            // width.
                            ProtocolFilterChip(
                                protocolId = group.protocolId,
                                protocolName = group.protocolName,
                                expanded = group.expanded,
                                selected = state.selectedProtocolId == group.protocolId,
                                modifier = Modifier.fillParentMaxWidth(0.68f),
                                animationsEnabled = animationsEnabled,
                                testTag = "elteto.servers.protocol." + group.protocolId,
                                onClick = {
                                    onProtocolTransportFilterChange(
                                        if (state.selectedProtocolId == group.protocolId) "" else group.protocolId,
                                    )
                                },
                            )
                            // selected is true whenever the group has any transport chosen. The
                            // panel is 72% wide and end-aligned, and its content indents by 24 dp
                            // times progress: progress 0.5 gives 12 dp and progress 1 gives 24 dp.
                            TransportDisclosure(
                                protocolId = group.protocolId,
                                expanded = group.expanded,
                                selected = group.selectedTransportId != null,
                                animationsEnabled = animationsEnabled,
                                modifier = Modifier
                                    .fillParentMaxWidth(0.72f)
                                    .align(Alignment.End),
                            ) { progress ->
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(start = (24 * progress).dp, top = 2.dp),
                                    verticalArrangement = Arrangement.spacedBy(2.dp),
                                ) {
                                    // The chosen transport goes through
                                    // TransportUiLogic.composeFilterKey together with this group's
                                    // protocolId, so picking a transport also targets that
                                    // protocol.
                                    TransportSelectorPanel(
                                        options = group.transportOptions,
                                        selectedTransportId = group.selectedTransportId,
                                        onSelect = { onProtocolTransportFilterChange(TransportUiLogic.composeFilterKey(group.protocolId, it)) },
                                    )
                                    // Each row is compared with highlightedServerId. A matching
                                    // row is highlighted and tagged "security.subsurface_nodes",
                                    // and gets the badge only if its id is also in
                                    // state.catalog.subsurfaceNodes. Because && short-circuits,
                                    // that list is scanned only for the highlighted row.
                                    group.entries.forEach { entry ->
                                        ServerEntryRow(entry.item, { onSelect(entry.item.id) },
                                            onFavoriteClick = { onToggleFavorite(entry.item.id) },
                                            highlighted = highlightedServerId == entry.item.id,
                                            testTag = if (highlightedServerId == entry.item.id) "security.subsurface_nodes" else null,
                                            badge = if (highlightedServerId == entry.item.id && state.catalog.subsurfaceNodes.any { it.id == entry.item.id }) "Exclusive Node Unlocked" else null)
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }
}

@Composable
private fun TierBadge(model: ServerItemUiModel) {
    // SHARED, PRO and ELITE use the same text in every language; the other tiers pick among five
    // variants through serverText.
    val label = when (model.tier) {
        ServerTierUi.FREE -> serverText("FREE", "مجاني", "免费", "رایگان", "ÜCRETSİZ")
        ServerTierUi.PREMIUM -> serverText("PREMIUM", "بريميوم", "高级", "پریمیوم", "PREMIUM")
        ServerTierUi.TRIAL -> serverText("TRY FREE", "تجربة", "试用", "امتحان", "DEN")
        ServerTierUi.SHARED -> "VEILONET"
        ServerTierUi.BASIC -> serverText("BASIC", "أساسي", "基础", "پایه", "TEMEL")
        ServerTierUi.PRO -> "PRO"
        ServerTierUi.ELITE -> "ELITE"
    }
    // Each background is its foreground colour at 18% alpha, except BASIC, which pairs Accent at
    // 15% with AccentSecondary text. Neither when has an else branch, so a new ServerTierUi value
    // must be added to both.
    val (background, foreground) = when (model.tier) {
        ServerTierUi.FREE -> Connected.copy(alpha = 0.18f) to Connected
        ServerTierUi.PREMIUM -> Warning.copy(alpha = 0.18f) to Warning
        ServerTierUi.TRIAL -> Accent.copy(alpha = 0.18f) to Accent
        ServerTierUi.SHARED -> AccentSecondary.copy(alpha = 0.18f) to AccentSecondary
        ServerTierUi.BASIC -> Accent.copy(alpha = 0.15f) to AccentSecondary
        ServerTierUi.PRO -> AccentSecondary.copy(alpha = 0.18f) to AccentSecondary
        ServerTierUi.ELITE -> Warning.copy(alpha = 0.18f) to Warning
    }

}

/**
 * Dimmed placeholder with the same outline as a server row: a circle, two text bars and a trailing
 * pill.
 */
@Composable
private fun ServerSkeletonCard() {
    // alpha sits before background in the chain, so the whole row, including its children, is
    // drawn at 45% opacity.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(0.45f)
            .background(BgCard, RoundedCornerShape(14.dp))
            .padding(horizontal = 12.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 32 dp circle standing in the leading icon position.
        Box(
            modifier = Modifier
                .size(32.dp)
                .background(Color(0xFF16253E), CircleShape),
        )
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // fillMaxWidth(0.66f) fixes the width before size runs, and size's 0 dp width is
            // clamped to those constraints. The bar therefore ends up 66% wide and 11 dp tall.
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.66f)
                    .size(width = 0.dp, height = 11.dp)
                    .background(Color(0xFF16253E), RoundedCornerShape(4.dp)),
            )
            // Same technique as the first bar: 44% wide, 9 dp tall and a darker shade, so it reads
            // as a secondary line.
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.44f)
                    .size(width = 0.dp, height = 9.dp)
                    .background(Color(0xFF10192B), RoundedCornerShape(4.dp)),
            )
        }
        // Unlike the bars, the trailing pill has a fixed 52 by 18 dp size that does not depend on
        // the row width.
        Box(
            modifier = Modifier
                .size(width = 52.dp, height = 18.dp)
                .background(Color(0xFF16253E), RoundedCornerShape(8.dp)),
        )
    }
}
