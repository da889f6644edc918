/*
 * Renders the server list screen in Compose: it filters the incoming nodes by subscription access,
 * per-server hidden overrides and a local search query, splits what remains into favorites and the
 * rest, and passes both lists to a stacked card layout under a header, an optional search bar and
 * tabs. Local UI state lives in remember slots inside ServersScreenContent: the query, search
 * visibility, a refresh debounce flag, the shown active server and the exiting one. A
 * LaunchedEffect keyed on the active server's file name first moves the previously shown server
 * into an exit slot for 650 ms. Only then does it update the shown server, so the old card flies
 * off before AnimatedContent swaps in the new one. Helpers at the end pick localized text and map
 * latency to a color.
 */
package com.elteto.feature.servers

import androidx.activity.compose.BackHandler
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val BgCard = Color(0xFF141C2E)
private val BgCardHover = Color(0xFF1A2540)
private val Border = Color(0xFF1E2B45)
private val TextPrimary = Color(0xFFF0F4F8)
private val TextSecondary = Color(0xFF94A3B8)
/**
 * Connected, Warning and Danger are the three bands returned by latencyColor for measured
 * latencies.
 */
private val Connected = Color(0xFF22C55E)
private val Warning = Color(0xFFF59E0B)
private val Danger = Color(0xFFEF4444)

// Optional locale override; when absent the configuration locale is used
private val LocalServerLocale: ProvidableCompositionLocal<Locale?> = compositionLocalOf { null }

/**
 * The expression body wraps everything in a CompositionLocalProvider that sets the ui.platform
 * LocalLifecycleOwner to the current lifecycle-compose owner, so descendants reading either local
 * see the same lifecycle owner. Filtering and search happen here on every recomposition; the
 * nodes, overrides and favorites come from the caller, and selection or refresh are reported back
 * only through the callbacks.
 */
@Composable
fun ServersScreenContent(
    modifier: Modifier = Modifier,
    state: ServerListUiState,
    serverLocalOverrides: Map<String, ServerLocalOverride>,
    favoriteServerIds: Set<String>,
    onRefresh: () -> Unit,
    selectNode: (NodeOption) -> Unit,
    toggleFavorite: (String) -> Unit,
    navigateBack: () -> Unit = {}
) = androidx.compose.runtime.CompositionLocalProvider(
    androidx.compose.ui.platform.LocalLifecycleOwner provides androidx.lifecycle.compose.LocalLifecycleOwner.current
) {
    // The search text is held locally and is what the filter below uses; state.query only seeds
    // whether the search bar starts open. Because remember has no key, later changes to
    // state.query do not reopen or close the bar.
    var query by remember { mutableStateOf("") }
    var showSearch by remember { mutableStateOf(state.query.isNotBlank()) }
    // While the bar is closed no BackHandler is composed, so back presses go to whatever handler
    // sits further out.
    if (showSearch) {
        // Back is intercepted only while the search bar is open, and then it closes the search bar.
        BackHandler {
            // Closing via back also clears the query, so the list returns to unfiltered rather
            // than staying filtered behind a hidden bar.
            showSearch = false
            query = ""
        }
    }
    // Trimmed and lowercased once per composition, so "  DE " and "de" match the same servers;
    // Kotlin's lowercase() is locale-invariant, so matching does not depend on the device
    // language.
    val rawQuery = query.trim().lowercase()
    // Each node is paired with the result of override for it, so the access and hidden checks
    // below read that per-node value next to the node itself.
    val filteredNodes = state.nodes
        .map { node -> node to override(node, serverLocalOverrides) }
        .filter { (node, local) ->
            val subscribed = state.subscriptionEnabled
            // With a subscription every node passes. Without one, a node whose local value has
            // premium == true is kept only if the node itself is not premium; nodes with no local
            // value or premium != true always pass this check.
            val visibleByAccess = if (subscribed) {
                true
            } else if (local?.premium == true) {
                !node.premium
            } else {
                true
            }
            
            // A hidden value removes the node no matter what the query or subscription is.
            val hidden = local?.hidden == true
            
            // A null raw name becomes empty so the substring test below cannot throw.
            val safeRawName = node.rawName.orEmpty()
            // A blank query matches everything; otherwise a node matches if the query is a
            // substring of its display name, region code, region or raw name, all compared
            // lowercase. For example, query "fra" matches a node whose region contains "Frankfurt"
            // even if its display name does not.
            val matchesQuery = if (rawQuery.isBlank()) {
                true
            } else {
                displayName(node, serverLocalOverrides).lowercase().contains(rawQuery) ||
                    regionCode(node).lowercase().contains(rawQuery) ||
                    node.region.lowercase().contains(rawQuery) ||
                    safeRawName.lowercase().contains(rawQuery)
            }

            // A node is listed only when all three checks pass; order from state.nodes is
            // preserved.
            visibleByAccess && !hidden && matchesQuery
        }

    // The two filters partition filteredNodes by favoriteServerIds, so each surviving node appears
    // in exactly one list and keeps its original order.
    val favoriteNodes = filteredNodes.filter { (node, _) ->
        node.id in favoriteServerIds
    }
    val mainNodes = filteredNodes.filter { (node, _) ->
        node.id !in favoriteServerIds
    }
    // Deliberately the unfiltered list: the active server below is looked up among all nodes, so
    // searching or hiding a node does not change which card is shown as active.
    val allNodes = state.nodes

    // BoxWithConstraints exposes maxHeight, which sizes the card stack further down; the blobs are
    // drawn first so the Column paints above them.
    BoxWithConstraints(modifier = modifier.fillMaxSize().background(Bg)) {
        // Background Blobs
        Box(
            modifier = Modifier
                .size(400.dp)
                .offset(x = (-100).dp, y = (-100).dp)
                .blur(100.dp)
                .clip(CircleShape)
                .background(Accent.copy(alpha = 0.08f))
        )
        // The blurred circles are pushed partly past the box edges by their offsets, so only soft
        // glows at the corners show.
        Box(
            modifier = Modifier
                .size(500.dp)
                .align(Alignment.TopEnd)
                .offset(x = 150.dp, y = (-50).dp)
                .blur(120.dp)
                .clip(CircleShape)
                .background(Color(0xFF6366F1).copy(alpha = 0.06f))
        )
        Box(
            modifier = Modifier
                .size(350.dp)
                .align(Alignment.BottomStart)
                .offset(x = (-50).dp, y = 100.dp)
                .blur(100.dp)
                .clip(CircleShape)
                .background(Color(0xFFEC4899).copy(alpha = 0.05f))
        )

        // statusBarsPadding keeps the header clear of the system status bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .padding(horizontal = 20.dp),
        ) {
            // The count shown depends on access while totalCount always counts every node, and
            // both use state.nodes rather than the search result. For example, 10 nodes with 3
            // premium and no subscription shows 7 of 10 regardless of what is typed.
            PremiumHeader(
                serverCount = if (state.subscriptionEnabled) state.nodes.size else state.nodes.filter { !it.premium }.size,
                totalCount = state.nodes.size,
                swirlColor = when (state.selectedNode?.rawName) {
                    "" -> Color(0xFF00BDFF)
                    "" -> Color(0xFF4FD1FF)
                    "" -> Color(0xFFFF6B81)
                    "" -> Color(0xFF5B7CFF)
                    "" -> Color(0xFF34D399)
                    "" -> Color(0xFF22D3EE)
                    "" -> Color(0xFF86EFAC)
                    "" -> Color(0xFF10B981)
                    "" -> Color(0xFFC084FC)
                    "" -> Color(0xFFFF6B6B)
                    "" -> Color(0xFFFBBF24)
                    "" -> Color(0xFFFACC15)
                    "" -> Color(0xFF00C6FF)
                    else -> Color(0xFF00BDFF)
                },
                onSearchToggle = {
                    showSearch = !showSearch
                    if (!showSearch) {
                        // Toggling the bar closed also clears the query so the hidden bar cannot
                        // leave the list filtered.
                        query = ""
                    }
                },
                showSearch = showSearch,
                modifier = Modifier.padding(top = 6.dp)
            )

            // Premium Search Bar
            if (showSearch) {
                // The search bar is composed only while showSearch is true, so its text field
                // leaves the composition when the bar closes.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp, bottom = 10.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(Glass)
                        .border(
                            BorderStroke(1.dp, Stroke.copy(alpha = 0.7f)),
                            RoundedCornerShape(16.dp)
                        )
                        .height(52.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // Every keystroke writes query, which recomposes the screen and re-runs the
                    // filter above.
                    androidx.compose.foundation.text.BasicTextField(
                        value = query,
                        onValueChange = { query = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        decorationBox = { innerTextField ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The decoration row lays out a leading search icon, the weighted
                                // text area and an optional clear button.
                                Spacer(Modifier.width(14.dp))
                                Icon(
                                    imageVector = Icons.Rounded.Search,
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp),
                                    tint = TextSecondary
                                )
                                Spacer(Modifier.width(12.dp))
                                // The placeholder and the real text field share this weighted Box;
                                // the placeholder is drawn only while the query is empty and sits
                                // under the field.
                                Box(Modifier.weight(1f)) {
                                    if (query.isEmpty()) {
                                        // serverText picks one of the five translations for the
                                        // current app language.
                                        Text(
                                            text = serverText("Search servers...", "ابحث عن الخوادم...", "搜索线路...", "جستجوی سرور...", "Sunucu ara..."),
                                            color = TextSecondary.copy(alpha = 0.6f),
                                            style = MaterialTheme.typography.bodyLarge
                                        )
                                    }
                                    innerTextField()
                                }
                                // The clear button exists only with non-empty text; it empties the
                                // query but leaves the bar open.
                                if (query.isNotEmpty()) {
                                    Spacer(Modifier.width(8.dp))
                                    Surface(
                                        onClick = { query = "" },
                                        shape = CircleShape,
                                        color = Color.White.copy(alpha = 0.05f),
                                        modifier = Modifier.size(30.dp)
                                    ) {
                                        Icon(
                                            imageVector = Icons.Rounded.Close,
                                            contentDescription = "Clear",
                                            modifier = Modifier.padding(7.dp),
                                            tint = TextSecondary
                                        )
                                    }
                                }
                                // A trailing spacer keeps the text or clear button off the rounded
                                // right edge.
                                Spacer(Modifier.width(8.dp))
                            }
                        }
                    )
                }
            }

            // Tabs below header & search
            var refreshing by remember { mutableStateOf(false) }
            // The scope is tied to this composition, so the pending three-second resets are
            // cancelled if the screen leaves the composition.
            val refreshScope = androidx.compose.runtime.rememberCoroutineScope()
            
            // Tab selection reports a NodeOption whose id, name and region are all the tab label.
            // The spinner shows only while the local three-second flag is set and state.isLoading
            // is also true, so a load that finishes early hides it at once.
            PremiumTabs(
                activeTab = state.activeTab,
                onTabSelect = { tab -> 
                    refreshing = true
                    refreshScope.launch {
                        delay(3000)
                        refreshing = false
                    }
                    selectNode(NodeOption(id = tab.label, name = tab.label, region = tab.label))
                },
                modifier = Modifier.padding(top = 12.dp),
                isRefreshing = refreshing && state.isLoading,
                onRefreshClick = {
                    if (!refreshing) {
                        // The !refreshing guard debounces the refresh button: taps within three
                        // seconds of the last accepted one are ignored, so onRefresh runs at most
                        // once per window.
                        refreshing = true
                        onRefresh()
                        refreshScope.launch {
                            delay(3000)
                            refreshing = false
                        }
                    }
                },
                lastUpdatedTime = state.lastUpdatedTime
            )

            // Configuration for fixed, single-screen layout matching the premium design
            val cardH = 80.dp
            // The negative spacing makes the three cards overlap slightly: natural height is 3 ×
            // 80 dp − 3 dp = 237 dp.
            val spacing = (-3).dp
            val naturalStackHeight = (cardH * 3) + spacing
            // This is the full height of the outer BoxWithConstraints, including the space used by
            // the header, search bar and tabs above.
            val availableHeight = this@BoxWithConstraints.maxHeight

            // Calculate middle coordinates in the full allocated height
            val maxMidOffset = availableHeight - naturalStackHeight - 4.dp
            // On a screen shorter than 241 dp the offset would be negative, so it is floored at
            // zero.
            val midOffsetYClamp = maxMidOffset.coerceAtLeast(0.dp)

            // Shared state for active and exiting servers
            var listState by remember { mutableStateOf<ActiveServerData?>(null) }
            // Holds the card currently flying out; non-null only during the 650 ms exit window.
            var exitingState by remember { mutableStateOf<ExitingServerData?>(null) }

            // Derive active record
            val matchedActive = if (allNodes.isNotEmpty()) {
                // The active node is the first whose display name, or non-empty raw name, contains
                // the selected node's name ignoring case; if none matches, the first node is used,
                // and with no nodes at all the result is null.
                allNodes.firstOrNull { 
                    displayName(it, serverLocalOverrides).contains(state.selectedNode?.name ?: "", ignoreCase = true) ||
                    ((it.rawName ?: "").isNotEmpty() && ((it.rawName ?: "").contains(state.selectedNode?.name ?: "", ignoreCase = true))) 
                } ?: allNodes.firstOrNull()
            } else null

            // Text shown on the active card mixes sources: fileName and owner come from the
            // selected node, name and flag come from the matched node, and the IP prefers the
            // selected node's address before falling back to the matched node's fqdn.
            val currentTarget = if (matchedActive != null) {
                // fileName is the key that LaunchedEffect watches, so only a change in it starts
                // an exit animation.
                ActiveServerData(
                    fileName = (state.selectedNode?.rawName ?: state.selectedNode?.name ?: ""),
                    flagCode = regionCode(matchedActive),
                    name = displayName(matchedActive, serverLocalOverrides),
                    owner = (state.selectedNode?.owner ?: ""),
                    ipAddress = (state.selectedNode?.ipAddress ?: matchedActive.fqdn),
                    accentColor = when (state.selectedNode?.rawName) {
                        "" -> Color(0xFF00BDFF)
                        "" -> Color(0xFF4FD1FF)
                        "" -> Color(0xFFFF6B81)
                        "" -> Color(0xFF5B7CFF)
                        "" -> Color(0xFF34D399)
                        "" -> Color(0xFF22D3EE)
                        "" -> Color(0xFF86EFAC)
                        "" -> Color(0xFF10B981)
                        "" -> Color(0xFFC084FC)
                        "" -> Color(0xFFFF6B6B)
                        "" -> Color(0xFFFBBF24)
                        "" -> Color(0xFFFACC15)
                        "" -> Color(0xFF00C6FF)
                        else -> Color(0xFF00BDFF)
                    }
                )
            } else if (state.nodes.isNotEmpty()) {
                ActiveServerData(
                    fileName = state.nodes.first().rawName.orEmpty(),
                    flagCode = regionCode(state.nodes.first()),
                    name = state.nodes.first().name.orEmpty(),
                    owner = state.nodes.first().operatorName.orEmpty(),
                    ipAddress = state.nodes.first().fqdn.orEmpty(),
                    accentColor = when (state.nodes.first().regionCode) {
                        "" -> Color(0xFF00BDFF)
                        "" -> Color(0xFF4FD1FF)
                        "" -> Color(0xFFFF6B81)
                        "" -> Color(0xFF5B7CFF)
                        "" -> Color(0xFF34D399)
                        "" -> Color(0xFF22D3EE)
                        "" -> Color(0xFF86EFAC)
                        "" -> Color(0xFF10B981)
                        "" -> Color(0xFFC084FC)
                        "" -> Color(0xFFFF6B6B)
                        "" -> Color(0xFFFBBF24)
                        "" -> Color(0xFFFACC15)
                        "" -> Color(0xFF00C6FF)
                        else -> Color(0xFF00BDFF)
                    }
                )
            } else null

            // Trigger exit when active state changes or when the list is cleared (returning home)
            LaunchedEffect(currentTarget?.fileName) {
                // Runs on first composition and whenever the target's fileName changes. On the
                // first run listState is null, so the target is shown without an exit. Because
                // only fileName is the key, a target whose name or IP changes while fileName stays
                // the same keeps showing the old data. A fileName change during the 650 ms wait
                // cancels this run, and the next run replaces exitingState, still built from the
                // old listState.
                if (listState != null && (currentTarget == null || currentTarget.fileName != listState!!.fileName)) {
                    exitingState = ExitingServerData(
                        data = listState!!,
                        targetX = -400f, // Fly further to the left
                        targetY = -100f,
                        initialRotation = -12f,
                        initialScale = 0.45f
                    )
                    // Shown data stays on the old server until the flight has had time to finish.
                    delay(650) // Wait for exit animation
                    exitingState = null
                }
                // Assigning last lets AnimatedContent switch cards only after the old one has
                // left, which also covers the null case when the list is cleared.
                listState = currentTarget
            }

            // Cross-fade between active servers
            androidx.compose.animation.AnimatedContent(
                targetState = listState,
                transitionSpec = {
                    val newIsNull = targetState == null
                    val oldIsNull = initialState == null

                    if (newIsNull && !oldIsNull) {
                        // Returning home: fade out the server card immediately, keep pills visible
                        androidx.compose.animation.fadeIn(
                            animationSpec = androidx.compose.animation.core.tween(
                                durationMillis = 100
                            )
                        ) + androidx.compose.animation.scaleIn(
                            initialScale = 1.0f,
                            animationSpec = androidx.compose.animation.core.tween(
                                durationMillis = 100
                            )
                        ) togetherWith androidx.compose.animation.fadeOut(
                            animationSpec = androidx.compose.animation.core.tween(
                                durationMillis = 100
                            )
                        ) + androidx.compose.animation.scaleOut(
                            targetScale = 1.0f,
                            animationSpec = androidx.compose.animation.core.tween(
                                durationMillis = 100
                            )
                        )
                    } else if (oldIsNull && !newIsNull) {
                        // Entering server: fade in instantly to cover the initial jump and prevent default card from popping
                        androidx.compose.animation.fadeIn(
                            animationSpec = androidx.compose.animation.core.snap()
                        ) togetherWith androidx.compose.animation.fadeOut(
                            animationSpec = androidx.compose.animation.core.snap()
                        )
                    } else {
                        // Normal server selection change: cross-fade directly
                        androidx.compose.animation.fadeIn(
                            animationSpec = androidx.compose.animation.core.tween(
                                durationMillis = 120
                            )
                        ) + androidx.compose.animation.scaleIn(
                            initialScale = 1.0f,
                            animationSpec = androidx.compose.animation.core.tween(
                                durationMillis = 120
                            )
                        ) togetherWith androidx.compose.animation.fadeOut(
                            animationSpec = androidx.compose.animation.core.tween(
                                durationMillis = 120
                            )
                        ) + androidx.compose.animation.scaleOut(
                            targetScale = 1.0f,
                            animationSpec = androidx.compose.animation.core.tween(
                                durationMillis = 120
                            )
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                label = "ActiveServerCrossfade",
            ) { activeServer ->
                PremiumServerLegendaryStack(
                    activeServer = activeServer,
                    naturalStackHeight = naturalStackHeight,
                    cardH = cardH,
                    spacing = spacing,
                    midOffsetYClamp = midOffsetYClamp,
                    mainNodes = mainNodes,
                    serverLocalOverrides = serverLocalOverrides,
                    favoriteNodes = favoriteNodes,
                    selectNode = selectNode
                )
            }

            // Render exiting card overlaying all other layers
            if (exitingState != null) {
                // Placed after the stack in the Column, with zIndex 3 so it draws above its
                // siblings. It is always drawn as connected with a no-op callback, and the exit
                // target, rotation and starting scale come from exitingState.
                PremiumServerCard(
                    fileName = exitingState!!.data.fileName,
                    flagCode = exitingState!!.data.flagCode,
                    name = exitingState!!.data.name,
                    owner = exitingState!!.data.owner,
                    ipAddress = exitingState!!.data.ipAddress,
                    accentColor = exitingState!!.data.accentColor,
                    isConnected = true,
                    onAddDocs = {},
                    isExiting = true,
                    exitTargetX = exitingState!!.targetX,
                    exitTargetY = exitingState!!.targetY,
                    exitRotation = exitingState!!.initialRotation,
                    exitInitialScale = exitingState!!.initialScale,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(cardH)
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 20.dp, end = 12.dp)
                        .zIndex(3f)
                )
            }
        }
    }
}

/**
 * Forwards the five translations to AppLocaleManager.text, which makes the language choice.
 */
@Composable
fun serverText(
    english: String,
    arabic: String,
    chinese: String,
    persian: String,
    turkish: String,
): String = AppLocaleManager.text(
    english = english,
    arabic = arabic,
    chinese = chinese,
    persian = persian,
    turkish = turkish,
)

/**
 * A null latency gets the neutral secondary color; otherwise thresholds are exclusive upper
 * bounds. For example, 79 ms is Connected, 80 ms and 179 ms are Warning, and 180 ms or more is
 * Danger.
 */
private fun latencyColor(latencyMs: Int?): Color =
    when {
        latencyMs == null -> TextSecondary
        latencyMs < 80 -> Connected
        latencyMs < 180 -> Warning
        else -> Danger
    }
