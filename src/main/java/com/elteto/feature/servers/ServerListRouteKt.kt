/*
 * Renders the server-list screen in Jetpack Compose: both ServerListPlaceholder entry points
 * forward to LocalizedServerListContent, which gets a ServerListViewModel and collects its
 * uiState. From that state it builds a header, a search field, filter chips, banners and one of
 * several list layouts. User actions go back as calls into the view model or into the host
 * callbacks onAutoSelect, onOpenUpgrade, onNavigate and onSelectServer. Two pieces of screen-local
 * state, the tapped locked server and a scroll-request counter, decide which dialog shows and when
 * the list jumps to a section. All visible text goes through serverText or serverMessageText,
 * which pick one of five languages from LocalServerLocale or the configuration locale. Scroll
 * targets work only while the header item count matches exactly the items serverSectionsContent
 * emits before the sections.
 */
package com.elteto.feature.servers

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForwardIos
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elteto.core.model.FreeTierLadder
import com.elteto.core.model.LadderCopy
import com.elteto.core.model.RegionDisplay
import com.elteto.core.model.RegionPresentation
import java.util.Locale
import kotlin.text.isBlank

/**
 * Fixed palette used by every composable in this file; colors come from these constants rather
 * than from MaterialTheme. Warning and ProtoVless hold the same value but serve different roles:
 * Warning tints favorites, mid-range latency and the favorites border, while ProtoVless tints the
 * PRO tier badge.
 */
private val BgPrimary = Color(0xFF0B1120)
private val BgCard = Color(0xFF141C2E)
private val BgCardHover = Color(0xFF1A2540)
private val Border = Color(0xFF1E2B45)
private val TextPrimary = Color(0xFFF0F4F8)
private val TextSecondary = Color(0xFF94A3B8)
private val TextMuted = Color(0xFF64748B)
private val Accent = Color(0xFF6366F1)
private val AccentSecondary = Color(0xFF8B5CF6)
private val Connected = Color(0xFF22C55E)
private val Warning = Color(0xFFF59E0B)
private val ProtoVless = Color(0xFFF59E0B)

/**
 * Compact tier badge.
 *
 *   tier <= 0 → "FREE", connected green tint
 *   tier >  0 → "PRO",  amber tint
 *
 * Not interactive.
 */
@Composable
private fun TierBadge(model: ServerItemUiModel) {
    val free = model.tier <= 0
    val tint = if (free) Connected else ProtoVless
    val bg   = tint.copy(alpha = 0.14f)
    val text = if (free) "FREE" else "PRO"
    Text(
        text = text,
        modifier = Modifier
            .background(bg, RoundedCornerShape(8.dp))
            .padding(horizontal = 8.dp, vertical = 4.dp),
        color = tint,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * Centered spinner with a localized caption. The screen's loading branch shows it only while a
 * refresh runs and there is no server, auto-select node or recent connection to display.
 */
@Composable
private fun LoadingState() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        CircularProgressIndicator(
            color = Accent,
            strokeWidth = 2.dp,
        )
        Text(
            text = serverText("Loading servers…", "جارٍ تحميل الخوادم…", "正在加载线路…", "در حال بارگیری سرورها…", "Sunucular yükleniyor…"),
            color = TextSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Body shown when a search query matches no server. The switch-to-recommended button appears only
 * when hasVisibleOnlineRecommendation is true. The caller passes uiState.autoSelectAvailable there
 * and routes the tap through vm.onAutoSelectClicked.
 */
@Composable
private fun SearchEmptyState(hasVisibleOnlineRecommendation: Boolean, onAutoSelect: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("elteto.servers.search_empty")
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(serverText("No matching servers", "لا توجد خوادم مطابقة", "没有找到匹配的节点", "سرور مطابقی پیدا نشد", "Eşleşen sunucu bulunamadı"), color = TextPrimary, style = MaterialTheme.typography.titleMedium)
        if (hasVisibleOnlineRecommendation) {
            TextButton(
                onClick = onAutoSelect,
                modifier = Modifier.testTag("elteto.servers.search_empty_auto_select"),
            ) {
                Text(serverText("Switch to recommended", "التحويل إلى الموصى به", "切换推荐路线", "سوئیچ به پیشنهاد سریع", "Önerilene dön"))
            }
        }
    }
}

// Overrides the language used by serverText; null falls back to the configuration locale.
internal val LocalServerLocale: ProvidableCompositionLocal<Locale?> = compositionLocalOf { null }

// Unlocked rows show their trailing text in a monospace font; locked rows keep the base style.
fun serverRowTrailingStyle(base: TextStyle, locked: Boolean): TextStyle {
    // Locked rows return base unchanged, so their lock label keeps the proportional font. Every
    // other trailing text, such as "42ms", gets the monospace family, so latency digits take equal
    // width in every row.
    if (locked) return base
    return base.copy(fontFamily = FontFamily.Monospace)
}

/**
 * Dialog for a fair-use locked server; all of its text comes from FreeTierLadder copy through
 * ladderText. The confirm button maps to onUpgrade, the dismiss button to onUseFreeServers, and a
 * tap outside or a back press to onDismiss. The dialog keeps no state, so it closes only when the
 * caller stops composing it.
 */
@Composable
fun FairUseLockedDialog(onUpgrade: () -> Unit, onUseFreeServers: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("elteto.servers.fair_use_dialog"),
        title = { Text(ladderText(FreeTierLadder.fairUseLockedTitle)) },
        text = { Text(ladderText(FreeTierLadder.fairUseLocked)) },
        confirmButton = {
            TextButton(
                onUpgrade,
                Modifier.testTag("elteto.servers.fair_use_upgrade"),
            ) { Text(ladderText(FreeTierLadder.upgrade)) }
        },
        dismissButton = {
            TextButton(
                onUseFreeServers,
                Modifier.testTag("elteto.servers.fair_use_free"),
            ) { Text(ladderText(FreeTierLadder.useFreeServers)) }
        },
        containerColor = BgCard
    )
}

/**
 * Spreads a LadderCopy's five translations into serverText in its fixed english, arabic, chinese,
 * persian, turkish parameter order. Swapping two fields here would show the wrong language and
 * raise no error.
 */
@Composable
internal fun ladderText(copy: LadderCopy): String =
    serverText(copy.en, copy.ar, copy.zh, copy.fa, copy.tr)

/**
 * Picks one of five translations by the language code of the current locale. LocalServerLocale
 * wins when it is provided; otherwise the first configuration locale is used. Only the language
 * part is compared, so zh-TW and zh-CN both return chinese. Any other language, for example "de",
 * falls back to english.
 */
@Composable
internal fun serverText(
    english: String,
    arabic: String,
    chinese: String,
    persian: String,
    turkish: String,
): String {
    val locale = LocalServerLocale.current
        ?: LocalConfiguration.current.locales[0]
    return when (locale.language) {
        Locale.CHINESE.language -> chinese
        // Locale("fa").language and Locale("ar").language evaluate to "fa" and "ar", so these
        // branches match the same plain codes as the "tr" literal. Each code is distinct, so the
        // order of the branches does not change the result.
        Locale("fa").language -> persian
        "tr" -> turkish
        Locale("ar").language -> arabic
        else -> english
    }
}

/**
 * Resolves the flag and display name for a region id in the same locale serverText uses. The
 * result is remembered per regionId and locale, so RegionPresentation.of runs again only when one
 * of them changes. ServerFlagGlyphCache.hasGlyph is passed as the lambda RegionPresentation.of
 * receives, called with a flag string.
 */
@Composable
fun rememberServerRegion(regionId: String?): RegionDisplay {
    val locale = LocalServerLocale.current ?: LocalConfiguration.current.locales[0]
    return remember(regionId, locale) {
        RegionPresentation.of(regionId, locale) { flag ->
            ServerFlagGlyphCache.hasGlyph(flag)
        }
    }
}

// True when the list sits exactly at the start of one of the header items, so it should scroll back to the top.
fun serverListShouldReturnToTop(
    firstVisibleIndex: Int,
    firstVisibleOffset: Int,
    headerItemCount: Int,
    highlighting: Boolean,
): Boolean =
    !highlighting && firstVisibleOffset == 0 && firstVisibleIndex in 1..headerItemCount

/* ───────── route + placeholder ───────── */

@Composable
fun ServerListPlaceholder(
    dependencies: ServerListDependencies,
    onAutoSelect: () -> Unit,
    onOpenUpgrade: (String?) -> Unit,
    onNavigate: () -> Unit,
    focusServerId: String? = null,
    modifier: Modifier = Modifier,
    onSelectServer: (String) -> Unit = { _ -> },
) {
    // Overload without networkFailureBanner. It forwards focusServerId as highlightServerId and
    // passes a null banner, so network failures fall back to the plain inline MessageBanner.
    LocalizedServerListContent(
        dependencies = dependencies,
        onAutoSelect = onAutoSelect,
        onOpenUpgrade = onOpenUpgrade,
        onNavigate = onNavigate,
        highlightServerId = focusServerId,
        modifier = modifier,
        onSelectServer = onSelectServer,
        networkFailureBanner = null,
    )
}

/**
 * Same forwarding as the overload above, but the host can supply networkFailureBanner. When given,
 * it replaces the inline message whenever the view model reports a network failure code.
 */
@Composable
fun ServerListPlaceholder(
    dependencies: ServerListDependencies,
    onAutoSelect: () -> Unit,
    onOpenUpgrade: (String?) -> Unit,
    onNavigate: () -> Unit,
    focusServerId: String? = null,
    modifier: Modifier = Modifier,
    networkFailureBanner: @Composable ((String, () -> Unit, () -> Unit) -> Unit)? = null,
    // Fired when the user taps a non-locked server row, with the
    // selected server id.
    onSelectServer: (String) -> Unit = { _ -> },
) {
    LocalizedServerListContent(
        dependencies = dependencies,
        onAutoSelect = onAutoSelect,
        onOpenUpgrade = onOpenUpgrade,
        onNavigate = onNavigate,
        highlightServerId = focusServerId,
        modifier = modifier,
        onSelectServer = onSelectServer,
        networkFailureBanner = networkFailureBanner,
    )
}

/**
 * Screen body. It reads uiState on every emission and derives everything else from it plus the
 * local lockedServer and scrollToFreeRequest state: the premium count, the header item count and
 * the scroll targets. The dialogs are composed after the main Column and depend only on that local
 * state and on uiState.showSharedOnlyUpgradePrompt.
 */
@Composable
internal fun LocalizedServerListContent(
    dependencies: ServerListDependencies,
    onAutoSelect: () -> Unit,
    onOpenUpgrade: (String?) -> Unit,
    onNavigate: () -> Unit,
    highlightServerId: String?,
    modifier: Modifier,
    networkFailureBanner: @Composable ((String, () -> Unit, () -> Unit) -> Unit)?,
    onSelectServer: (String) -> Unit,
) {
    // The factory is rebuilt only when dependencies changes. viewModel returns the instance
    // already stored for the current ViewModelStoreOwner when one exists, so the factory is used
    // only the first time; a new factory does not replace an existing view model.
    val factory = remember(dependencies) { ServerListViewModelFactory(dependencies) }
    val vm: ServerListViewModel = viewModel(factory = factory)
    // collectAsState recomposes this function for each new uiState value, and every read below
    // goes through this snapshot.
    val uiState by vm.uiState.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on both the owner and the view model. If either changes, the old observer is removed
    // and onScreenStopped is called before a new observer is registered.
    DisposableEffect(lifecycleOwner, vm) {
        observeScreenLifecycle(lifecycleOwner, vm)
    }

    // Locked server whose dialog is showing, if any.
    var lockedServer by remember { mutableStateOf<ServerItemUiModel?>(null) }
    // Bumped to request a scroll to the first section with shared servers.
    var scrollToFreeRequest by remember { mutableStateOf(0) }

    // Counts servers with a tier above zero and recomputes only when the servers list instance
    // changes. A count of zero hides the premium banner.
    val premiumCount = remember(uiState.servers) { uiState.servers.count { it.tier > 0 } }
    // True when at least one tiered server also carries a lock reason. It switches PremiumBanner
    // to its device-unavailable subtitle.
    val isSharedOnlyUpsell = remember(uiState.servers) { uiState.servers.any { it.lockReason != null && it.tier > 0 } }

    Column(
        modifier = modifier
            .fillMaxSize()
            .testTag("elteto.screen.servers")
            .background(BgPrimary),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Header — localized title + refresh button
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = serverText(english = "Servers", arabic = "الخوادم", chinese = "服务器", persian = "سرورها", turkish = "Sunucular"),
                style = MaterialTheme.typography.headlineMedium,
                color = TextPrimary,
            )
            // The button swaps its icon for a spinner while refreshing, but taps always reach
            // vm.refresh.
            RefreshButton(
                refreshing = uiState.isRefreshing,
                onClick = { vm.refresh() },
            )
        }

        // Search field (passed to VM as-is)
        SearchField(
            query = uiState.searchText,
            onQueryChange = vm::updateSearchText,
            onClear = { vm.updateSearchText("") },
        )

        // Filter chips (All / Free / Pro).
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Chips follow the declaration order of ServerFilter.entries. The when must cover
            // every entry, so adding a filter constant requires a new label here. The PRO label is
            // the literal "Pro" in every language.
            ServerFilter.entries.forEach { filter ->
                val label = when (filter) {
                    ServerFilter.ALL -> serverText(english = "All", arabic = "الكل", chinese = "全部", persian = "همه", turkish = "Tümü")
                    ServerFilter.FREE -> serverText(english = "Free", arabic = "مجاني", chinese = "免费", persian = "رایگان", turkish = "Ücretsiz")
                    ServerFilter.PRO -> "Pro"
                }
                SegmentChip(
                    label = label,
                    selected = uiState.activeFilter == filter,
                    onClick = { vm.setFilter(filter) },
                )
            }
        }

        // Premium upsell banner.
        if (uiState.showPremiumUpsell && premiumCount > 0 && uiState.searchText.isBlank()) {
            // Shown only while the view model allows the upsell, at least one tiered server exists
            // and no search is active.
            PremiumBanner(
                premiumCount = premiumCount,
                locked = isSharedOnlyUpsell,
            )
        }

        // Inline message
        val message = uiState.message?.takeIf { it.isNotBlank() }
        // A message that is null, empty or only whitespace shows no banner at all.
        if (message != null) {
            // Precedence: first a host banner when there is a network failure code, then the
            // stale-list message with a retry button, then any other message without one. The host
            // banner receives dismissMessage and retryFetch as its two actions.
            val failureCode = vm.networkFailureCode
            if (failureCode != null && networkFailureBanner != null) {
                // Host-provided banner for network failures.
                networkFailureBanner(
                    failureCode,
                    { vm.dismissMessage() },
                    { vm.retryFetch() },
                )
            } else if (message == "线路更新失败，显示的是上次的列表") {
                // The comparison uses the exact untranslated message text, and only this one
                // message gets a retry action. Translation happens after the match, so the check
                // works in every language.
                MessageBanner(
                    message = localizedServerMessage(message),
                    onRetry = { vm.retryFetch() },
                )
            } else {
                MessageBanner(
                    message = localizedServerMessage(message),
                    onRetry = null,
                )
            }
        }

        // Recent-region cue: offer auto-select when the recent region is
        // unavailable.
        if (uiState.recentRegionUnavailable
            && uiState.autoSelectAvailable
            && uiState.searchText.isBlank()
        ) {
            // Offered only when the recent region is unavailable, auto-select exists and no search
            // is active. The tap goes through vm.onAutoSelectClicked with the host's onAutoSelect.
            TextButton(
                onClick = { vm.onAutoSelectClicked(onAutoSelect) },
                modifier = Modifier.testTag("elteto.servers.recent_region_auto_select"),
            ) { Text("Auto-select") }
        }

        // Hint shown when the highlighted server is in the list.
        if (highlightServerId != null && uiState.servers.any { it.id == highlightServerId }) {
            // Appears only when the highlighted id is present in uiState.servers. An id that is
            // filtered out or missing shows no hint.
            MessageBanner(
                message = serverText(
                    english = "Premium is active. The server you picked earlier is highlighted.",
                    arabic = "تم تفعيل Premium. تم تمييز الخادم الذي اخترته سابقًا.",
                    chinese = "Premium 已生效，原先选择的服务器已为你标出。",
                    persian = "Premium فعال شد. سروری که قبلاً انتخاب کردی مشخص شده است.",
                    turkish = "Premium etkin. Daha önce seçtiğiniz sunucu işaretlendi.",
                ),
                onRetry = null,
            )
        }

        when {
            // Search → flat filtered list (no section headers).
            uiState.searchText.isNotBlank() -> {
                // With a query, an empty result shows SearchEmptyState rather than the generic
                // EmptyState.
                if (uiState.servers.isEmpty()) {
                    SearchEmptyState(hasVisibleOnlineRecommendation = uiState.autoSelectAvailable) { vm.onAutoSelectClicked(onAutoSelect) }
                } else {
                    // Items are keyed by server id. LazyColumn requires these keys to be unique,
                    // so ids must not repeat within one result.
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(uiState.servers, key = { it.id }) { server ->
                            // Locked rows open the dialogs below; the others are picked through the VM.
                            ServerEntryRow(
                                item = server,
                                onClick = {
                                    if (!server.isSelectable && server.lockReason != null) {
                                        // Search rows use their own lock test: any non-selectable
                                        // server with a lock reason is captured here. Which dialog
                                        // then opens depends on its fairUseLocked and
                                        // requiresUpgrade flags. A locked server with neither flag
                                        // ends in the Server unavailable dialog.
                                        lockedServer = server
                                    } else {
                                        vm.onServerClicked(server, onAutoSelect)
                                    }
                                },
                                onFavoriteClick = { vm.toggleFavorite(server.id) },
                            )
                        }
                    }
                }
            }
            // Loading state while a refresh runs with nothing to show yet.
            uiState.isRefreshing && uiState.servers.isEmpty() && !uiState.autoSelectAvailable && uiState.recentConnections.isEmpty() -> LoadingState()
            // Show the server list whenever there is anything to display:
            // real servers, the auto-select node, recent connections, or a
            // network failure the user might want to act on. Only when all
            // of those are empty do we fall back to the bare "no matching
            // servers" state.
            uiState.servers.isNotEmpty() ||
                uiState.autoSelectAvailable ||
                uiState.recentConnections.isNotEmpty() ||
                vm.networkFailureCode != null -> {
                // Favorites appear only in the unfiltered, unsearched view, with at least one
                // favorite and no highlight target.
                val showFavorites = highlightServerId == null &&
                    uiState.favoriteServers.isNotEmpty() &&
                    uiState.searchText.isBlank() &&
                    uiState.activeFilter == ServerFilter.ALL
                // Requires auto-select to be unavailable, so the quick-connect pair and the
                // auto-select item never appear together. The card also needs either a
                // quick-connect server or the auto-plan flag.
                val showQuickConnect = !uiState.autoSelectAvailable &&
                    // Hide quick-connect when a deep-link target should
                    // turn the user's attention to one specific server.
                    highlightServerId == null &&
                    // Hide while searching so the user's query owns the viewport.
                    uiState.searchText.isBlank() &&
                    (uiState.quickConnectServer != null || uiState.quickConnectUsesAutoPlan)
                // Id of the first ordinary server across all sections. That row gets the
                // "Recommended" badge in serverSectionsContent; null means no row gets it.
                val freeServerId = pickOrdinaryAutomationNodeId(
                    sections = uiState.sections,
                )
                // The state is remembered inside this when-branch. Leaving the branch, for example
                // by typing a query, and coming back creates a fresh state scrolled to the top.
                val listState = rememberLazyListState()

                // Items rendered above the sections.
                val regionalHeaderCount =
                    (if (uiState.autoSelectAvailable) 1 else 0) +
                        (if (uiState.recentConnections.isNotEmpty()) uiState.recentConnections.size + 1 else 0) +
                        (if (showFavorites) 2 else 0) +
                        (if (showQuickConnect) 2 else 0)

                // Scroll to the section holding the highlighted server once
                // the sections are ready.
                LaunchedEffect(
                    highlightServerId,
                    uiState.sections,
                    showFavorites,
                    showQuickConnect,
                ) {
                    // The effect restarts whenever the highlight id, the sections or either
                    // optional header group changes, so the target index is always computed with
                    // the current header count. When no section contains the id, indexOfFirst
                    // returns -1 and nothing scrolls.
                    val sectionIndex = uiState.sections.indexOfFirst { section ->
                        section.servers.any { it.id == highlightServerId }
                    }
                    if (sectionIndex >= 0) {
                        // The target index is the header items, plus the All Locations label, plus
                        // the section index. Example: auto-select on (1), two recent connections
                        // (header plus 2 = 3), favorites shown (2), quick connect hidden (0) give
                        // 6. The label sits at index 6, so section 2 is item 6 + 1 + 2 = 9.
                        // ServerEntryRow then brings the highlighted row itself into view.
                        listState.animateScrollToItem(regionalHeaderCount + 1 + sectionIndex)
                    }
                }

                // Jump to the first section with shared servers when the
                // fair-use dialog asks for a free alternative.
                val freeRequest = scrollToFreeRequest
                // Keyed on the counter value, so each increment from the fair-use dialog restarts
                // the effect once. The initial 0 means no request was made, so the first
                // composition does not scroll.
                LaunchedEffect(freeRequest) {
                    if (freeRequest == 0) return@LaunchedEffect
                    // A section qualifies if any of its servers is shared. The first such section
                    // in list order wins, and -1 leaves the list where it is.
                    val sectionIndex = uiState.sections.indexOfFirst { section ->
                        section.servers.any { it.isShared }
                    }
                    if (sectionIndex >= 0) {
                        listState.animateScrollToItem(regionalHeaderCount + 1 + sectionIndex)
                    }
                }

                // Return to the top when the number of header items changes.
                LaunchedEffect(regionalHeaderCount) {
                    // Runs when the header count changes, not on every scroll. Example: with a
                    // count of 3 at offset 0 and no highlight, indices 1 to 3 snap back to 0;
                    // index 3 is the All Locations label. Index 0 is already the top, index 4 and
                    // above are sections, and a non-zero offset means the list is mid-item, so
                    // none of these move.
                    if (
                        serverListShouldReturnToTop(
                            firstVisibleIndex = listState.firstVisibleItemIndex,
                            firstVisibleOffset = listState.firstVisibleItemScrollOffset,
                            headerItemCount = regionalHeaderCount,
                            highlighting = highlightServerId != null,
                        )
                    ) {
                        // scrollToItem jumps without animation, unlike the two section scrolls
                        // above.
                        listState.scrollToItem(0)
                    }
                }
                LazyColumn(
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    userScrollEnabled = true,
                ) {
                    // serverSectionsContent appends items in a fixed order, and its leading items
                    // must equal regionalHeaderCount. The onServerTap lambda sends fair-use and
                    // upgrade-locked servers to the dialogs and every other server to
                    // vm.onServerClicked.
                    serverSectionsContent(
                        showFavorites = showFavorites,
                        showQuickConnect = showQuickConnect,
                        uiState = uiState,
                        vm = vm,
                        onAutoSelect = onAutoSelect,
                        onSelectServer = onSelectServer,
                        onOpenUpgrade = onOpenUpgrade,
                        onServerTap = { server: ServerItemUiModel ->
                            when {
                                // Here only the fairUseLocked and requiresUpgrade flags send a
                                // server to a dialog. A server locked for another reason goes to
                                // vm.onServerClicked, unlike in the search list.
                                server.fairUseLocked || server.requiresUpgrade -> lockedServer = server
                                else -> vm.onServerClicked(server, onAutoSelect)
                            }
                        },
                        onNavigate = onNavigate,
                        freeServerId = freeServerId,
                        highlightServerId = highlightServerId,
                    )
                }
            }
            else -> {
                // Reached only with no query, no servers, no auto-select, no recent connection and
                // no network failure code. When uiState.message is null, the message is a fixed
                // English sentence; otherwise it is localized first.
                EmptyState(message = uiState.message?.let { localizedServerMessage(it) } ?: "No matching servers available.", onRetry = { vm.retryFetch() })
            }
        }
    }

    // Fair-use locked servers open a dialog instead of going straight to
    // the upgrade screen.
    val fairUseServer = lockedServer?.takeIf { it.fairUseLocked }
    // Dialog visibility depends only on lockedServer. Each button clears it, which removes the
    // dialog on the next composition.
    if (fairUseServer != null) {
        // Each button ends differently. "Upgrade" navigates with the server id, "Use free servers"
        // clears the dialog and asks the list to scroll to shared servers, and onDismiss only
        // clears the dialog.
        FairUseLockedDialog(
            onUpgrade = {
                lockedServer = null
                onOpenUpgrade(fairUseServer.id)
            },
            onUseFreeServers = {
                lockedServer = null
                scrollToFreeRequest += 1
            },
            onDismiss = { lockedServer = null },
        )
    }

    // Servers locked for other reasons show their lock reason.
    val unavailableServer = lockedServer?.takeIf { !it.requiresUpgrade && !it.fairUseLocked }
    // Chosen when the captured server has neither flag; only the search list stores such servers.
    // A null lockReason shows as empty text through orEmpty.
    if (unavailableServer != null) {
        AlertDialog(
            onDismissRequest = { lockedServer = null },
            containerColor = BgCard,
            title = { Text("Server unavailable") },
            text = {
                Text(
                    text = unavailableServer.lockReason.orEmpty(),
                    color = TextSecondary,
                )
            },
            confirmButton = {
                TextButton(onClick = { lockedServer = null }) { Text("OK") }
            },
            modifier = Modifier.testTag("elteto.servers.unavailable_dialog"),
        )
    }

    // The check reads lockedServer directly, so the !! below runs only after requiresUpgrade ==
    // true found it set in this composition. target keeps that instance for the button lambdas,
    // which still need its id after lockedServer is cleared.
    if (lockedServer?.requiresUpgrade == true) {
        val target = lockedServer!!
        AlertDialog(
            onDismissRequest = { lockedServer = null },
            containerColor = BgCard,
            title = { Text("Upgrade required") },
            text = {
                Text(
                    text = target.lockReason ?: serverText(
                        english = "This server requires a higher plan.",
                        arabic = "يتطلب هذا الخادم خطة أعلى.",
                        chinese = "该节点需要更高级的套餐。",
                        persian = "این سرور به طرح بالاتری نیاز دارد.",
                        turkish = "Bu sunucu daha yüksek bir plan gerektiriyor.",
                    ),
                    color = TextSecondary,
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    lockedServer = null
                    onOpenUpgrade(target.id)
                }) {
                    // View plans clears the dialog first, then hands the server id to
                    // onOpenUpgrade.
                    Text(
                        text = serverText(
                            english = "View plans",
                            arabic = "عرض الخطط",
                            chinese = "查看套餐",
                            persian = "مشاهده طرح‌ها",
                            turkish = "Planlara bak",
                        ),
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { lockedServer = null }) {
                    Text(
                        text = serverText(
                            english = "Dismiss",
                            arabic = "إغلاق",
                            chinese = "关闭",
                            persian = "بستن",
                            turkish = "Kapat",
                        ),
                    )
                }
            },
        )
    }

    // Prompt shown when only shared servers are available.
    if (uiState.showSharedOnlyUpgradePrompt) {
        // Driven by view-model state, not by lockedServer. Upgrade dismisses the prompt and then
        // opens the upgrade flow with no server id. Retry only calls retryFetch and does not
        // dismiss the prompt here. A back press or outside tap dismisses it.
        AlertDialog(
            onDismissRequest = { vm.dismissSharedOnlyUpgradePrompt() },
            containerColor = BgCard,
            confirmButton = {
                TextButton(onClick = {
                    vm.dismissSharedOnlyUpgradePrompt()
                    onOpenUpgrade(null)
                }) {
                    Text("Upgrade")
                }
            },
            dismissButton = {
                TextButton(onClick = { vm.retryFetch() }) {
                    Text("Retry")
                }
            },
            title = { Text("Shared servers only") },
            text = { Text("Upgrade to unlock more servers.") },
        )
    }
}

// Forwards screen start/stop lifecycle events to the view model while the effect is active.
private fun DisposableEffectScope.observeScreenLifecycle(
    lifecycleOwner: LifecycleOwner,
    viewModel: ServerListViewModel,
): DisposableEffectResult {
    // Only ON_START and ON_STOP are forwarded; every other event is ignored.
    val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> viewModel.onScreenStarted()
            Lifecycle.Event.ON_STOP -> viewModel.onScreenStopped()
            else -> Unit
        }
    }

    // Under the androidx lifecycle contract, a newly added observer receives the events up to the
    // owner's current state. A screen that is already started therefore gets onScreenStarted right
    // away.
    lifecycleOwner.lifecycle.addObserver(observer)
    // On dispose the observer is removed and onScreenStopped is called once more. The view model
    // sees a stop even when the composable leaves while the owner is still started, and it can
    // receive onScreenStopped twice in a row.
    return onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
        viewModel.onScreenStopped()
    }
}

/**
 * Stores a locked item that carries a reason in promoItem instead of selecting it. Any other item,
 * including a non-selectable one without a reason, goes to vm.onServerClicked with onConnected.
 */
private fun onItemClicked(
    vm: ServerListViewModel,
    onConnected: () -> Unit,
    promoItem: MutableState<ServerItemUiModel?>,
    item: ServerItemUiModel
) {
    if (!item.isSelectable && item.lockReason != null) {
        // Locked servers with a reason are remembered for display instead of being selected.
        promoItem.value = item
    } else {
        vm.onServerClicked(item, onConnected)
    }
}

/**
 * Emits list items in a fixed order: auto-select (1), the recent header plus one row per recent
 * connection, the favorites header and card (2), the quick-connect header and card (2), the All
 * Locations label (1), then one item per section. LocalizedServerListContent counts the same items
 * for its scroll targets, so adding, removing or reordering an item here needs a matching change
 * to regionalHeaderCount.
 */
private fun LazyListScope.serverSectionsContent(
    showFavorites: Boolean,
    showQuickConnect: Boolean,
    uiState: ServerListUiState,
    vm: ServerListViewModel,
    onAutoSelect: () -> Unit,
    onSelectServer: (String) -> Unit,
    onOpenUpgrade: (String?) -> Unit,
    onServerTap: (ServerItemUiModel) -> Unit,
    onNavigate: () -> Unit,
    freeServerId: String?,
    highlightServerId: String?,
) {
    // The fixed key strings of these items must not collide with any section.key, because all keys
    // share one LazyColumn.
    if (uiState.autoSelectAvailable) {
        // The row reads as selected while automatic connection is the active mode.
        item(key = "auto_select") {
            ServerListAutoSelectItem(
                selected = uiState.autoSelectSelected,
                onAutoSelect = { vm.onAutoSelectClicked(onAutoSelect) },
            )
        }
    }

    if (uiState.recentConnections.isNotEmpty()) {
        item(key = "recent_header") {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("elteto.servers.recent_header"),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SectionLabel(
                    serverText(
                        "Recently Used",
                        "المستخدمة مؤخرًا",
                        "最近使用",
                        "اخیراً استفاده\u200cشده",
                        "Son kullanılanlar",
                    ),
                )
                TextButton(
                    onClick = vm::clearRecentConnections,
                    modifier = Modifier.testTag("elteto.servers.recent_clear"),
                ) {
                    Text(serverText("Clear History", "مسح السجل", "清除最近使用", "پاک کردن تاریخچه", "Geçmişi temizle"))
                }
            }
        }
        // Each recent row is keyed by its server id, or by "shared_" plus the country code when
        // there is no id. Keys must stay unique, so the list can hold only one id-less entry per
        // country code. The index is passed on to build each row's test tag.
        itemsIndexed(uiState.recentConnections, key = { _, recent ->
            "recent_${recent.entry.serverId ?: "shared_${recent.entry.countryCode}"}"
        }) { index, recent ->
            RecentConnectionRow(
                model = recent,
                index = index,
                onClick = {
                    // A locked recent server opens the upgrade flow with its id.
                    vm.onRecentConnectionClicked(recent, onSelectServer) { server -> onOpenUpgrade(server.id) }
                },
            )
        }
    }

    // The favorites card renders all favorites inside one lazy item, so the rows are not composed
    // lazily one by one.
    if (showFavorites) {
        item(key = "favorites_header") {
            SectionLabel("Favorites")
        }
        item(key = "favorites_card") {
            FavoriteServersCard(
                items = uiState.favoriteServers,
                onServerClick = onServerTap,
                onToggleFavorite = { vm.toggleFavorite(it.id) },
            )
        }
    }

    if (showQuickConnect) {
        item(key = "quick_connect_header") {
            SectionLabel("Quick Connect")
        }
        // Latency comes from the quick-connect server when there is one. With only the auto-plan
        // flag it is null and the card shows AUTO. Tapping calls onNavigate, not the view model.
        item(key = "quick_connect_card") {
            QuickConnectCard(
                latencyMs = uiState.quickConnectServer?.latencyMs,
                onClick = onNavigate,
            )
        }
    }

    // Always emitted, even when there are no sections. This is the item counted as the +1 in the
    // scroll target index.
    item(key = "all_locations_header") {
        SectionLabel("All Locations")
    }

    // Each section is a single lazy item that holds its label, optional reliability lines and a
    // card with all its rows. Scroll targets therefore land on a whole section.
    items(
        uiState.sections,
        key = { it.key },
    ) { section ->
        // Sections holding shared servers get a test tag.
        Column(
            modifier = if (section.servers.any { it.isShared }) Modifier.testTag("elteto.servers.shared_section") else Modifier,
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            SectionLabel(section.title)
            // The reliability title and message each appear only when non-null, and listOfNotNull
            // keeps them in that order.
            listOfNotNull(section.reliabilityTitle, section.reliabilityMessage).forEach { line ->
                Text(line, color = TextMuted, style = MaterialTheme.typography.bodySmall)
            }
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                color = BgCard,
                border = BorderStroke(1.dp, Border),
            ) {
                Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
                    // A 1dp divider goes between rows but not after the last one. The highlight
                    // and the Recommended badge for freeServerId are applied here; the favorites
                    // card passes neither.
                    section.servers.forEachIndexed { index, item ->
                        ServerEntryRow(
                            item = item,
                            onClick = { onServerTap(item) },
                            onFavoriteClick = { vm.toggleFavorite(item.id) },
                            highlighted = item.id == highlightServerId,
                            badge = if (item.id == freeServerId) "Recommended" else null,
                        )
                        if (index != section.servers.lastIndex) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 12.dp)
                                    .background(Border)
                                    .size(1.dp, 1.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The auto-select node; its border turns to the accent while automatic connection is selected.
 */
@Composable
private fun ServerListAutoSelectItem(
    selected: Boolean,
    onAutoSelect: () -> Unit,
) {
    // Surface with onClick makes the whole card one click target; only the border color shows the
    // selected state.
    Surface(
        onClick = onAutoSelect,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("elteto.servers.auto_select"),
        shape = RoundedCornerShape(16.dp),
        color = BgCard,
        border = BorderStroke(1.dp, if (selected) Accent else Border),
    ) {
        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp)) {
            Text("Auto-select", color = TextPrimary, style = MaterialTheme.typography.titleMedium)
            Text(
                text = serverText(
                    "Automatically connects to an available server",
                    "\u064a\u062a\u0635\u0644 \u062a\u0644\u0642\u0627\u0626\u064a\u064b\u0627 \u0628\u062e\u0627\u062f\u0645 \u0645\u062a\u0627\u062d",
                    "\u81ea\u52a8\u8fde\u63a5\u53ef\u7528\u7684\u8282\u70b9",
                    "\u0628\u0647\u200c\u0637\u0648\u0631 \u062e\u0648\u062f\u06a9\u0627\u0631 \u0628\u0647 \u06cc\u06a9 \u0633\u0631\u0648\u0631 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0648\u0635\u0644 \u0645\u06cc\u200c\u0634\u0648\u062f",
                    "Kullan\u0131labilir bir sunucuya otomatik ba\u011flan\u0131r",
                ),
                color = TextSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Clears promoItem before calling onSelect with the server id, so the held item is already null
 * when onSelect runs.
 */
private fun dismissAndSelect(
    promoItem: MutableState<ServerItemUiModel?>,
    onSelect: (String) -> Unit,
    server: ServerItemUiModel
) {
    promoItem.value = null
    onSelect(server.id)
}

@Composable
private fun FavoriteServersCard(
    items: List<ServerItemUiModel>,
    onServerClick: (ServerItemUiModel) -> Unit,
    onToggleFavorite: (ServerItemUiModel) -> Unit
) {
    // Uses the same row and divider layout as a section card, but with a warning-tinted border and
    // without highlight or badge support. Every row selects through onServerClick and toggles its
    // star through onToggleFavorite.
    androidx.compose.material3.Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = androidx.compose.foundation.shape.RoundedCornerShape(18.dp),
        color = BgCard,
        border = androidx.compose.foundation.BorderStroke(1.dp, Warning.copy(alpha = 0.26f))
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            items.forEachIndexed { index, item ->
                ServerEntryRow(
                    item = item,
                    onClick = { onServerClick(item) },
                    onFavoriteClick = { onToggleFavorite(item) }
                )
                if (index != items.lastIndex) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .background(Border)
                            .size(1.dp, 1.dp)
                    )
                }
            }
        }
    }
}

@Composable
private fun RefreshButton(refreshing: Boolean, onClick: () -> Unit) {
    // A 42dp circle. While refreshing, the icon becomes an 18dp spinner, and the Surface keeps its
    // onClick.
    Surface(
        onClick = onClick,
        modifier = Modifier.testTag("elteto.servers.refresh"),
        shape = CircleShape,
        color = BgCardHover,
        border = BorderStroke(1.dp, Border),
    ) {
        Box(
            modifier = Modifier.size(42.dp),
            contentAlignment = Alignment.Center,
        ) {
            if (refreshing) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = Accent,
                    strokeWidth = 2.dp,
                )
            } else {
                Icon(Icons.Outlined.Refresh, contentDescription = null, tint = TextSecondary)
            }
        }
    }
}

@Composable
private fun SearchField(query: String, onQueryChange: (String) -> Unit, onClear: () -> Unit) {
    // The field is fully controlled by query: every keystroke goes to onQueryChange, and the field
    // shows whatever the caller passes back. The clear icon exists only for non-blank text. A
    // query of only spaces counts as blank here and in the screen's search branches, so it shows
    // the normal sectioned list.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier.fillMaxWidth().testTag("elteto.servers.search"),
        singleLine = true,
        shape = RoundedCornerShape(16.dp),
        placeholder = { Text(serverText("Search servers...", "ابحث عن الخوادم...", "搜索线路...", "جستجوی سرور...", "Sunucu ara...")) },
        leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
        trailingIcon = if (query.isBlank()) null else {
            { IconButton(onClick = onClear) { Icon(Icons.Outlined.Close, contentDescription = "Clear") } }
        },
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = TextPrimary,
            unfocusedTextColor = TextPrimary,
            focusedContainerColor = BgCardHover,
            unfocusedContainerColor = BgCardHover,
            focusedBorderColor = Accent,
            unfocusedBorderColor = Border,
        ),
    )
}

@Composable
private fun SegmentChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // Selection changes only the fill, border and text colors; the chip keeps the same size in
    // both states.
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(12.dp),
        color = if (selected) BgCardHover else BgCard,
        border = BorderStroke(1.dp, if (selected) Accent.copy(alpha = 0.5f) else Border),
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            style = MaterialTheme.typography.labelMedium,
            color = if (selected) TextPrimary else TextMuted,
        )
    }
}

/**
 * Shows the premium count with English singular and plural wording; the other languages insert the
 * number into a single sentence. locked chooses between the two subtitles.
 */
@Composable
private fun PremiumBanner(premiumCount: Int, locked: Boolean) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = BgCard,
        border = BorderStroke(1.dp, Border),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .background(Accent.copy(alpha = 0.18f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Outlined.WorkspacePremium,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = AccentSecondary,
                )
            }
            // weight(1f) gives the text column the remaining width, which keeps the Upgrade pill
            // at the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = serverText(
                        english = if (premiumCount == 1) "Unlock 1 premium server" else "Unlock $premiumCount premium servers",
                        arabic = "افتح $premiumCount من الخوادم المميزة",
                        chinese = "解锁 $premiumCount 个 VIP 节点",
                        persian = "دسترسی به $premiumCount سرور ویژه",
                        turkish = "$premiumCount premium sunucunun kilidini aç",
                    ),
                    color = TextPrimary,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = if (locked) {
                        serverText(
                            english = "Some Premium servers are unavailable on this device",
                            arabic = "بعض الخوادم المميزة غير متاحة على هذا الجهاز",
                            chinese = "部分 VIP 节点在此设备上不可用",
                            persian = "برخی سرورهای ویژه در این دستگاه در دسترس نیستند",
                            turkish = "Bazı Premium sunucular bu cihazda kullanılamıyor",
                        )
                    } else {
                        serverText(
                            english = "Premium locations are ready",
                            arabic = "المواقع المميزة جاهزة",
                            chinese = "VIP 节点已可用",
                            persian = "موقعیت\u200cهای ویژه آماده\u200cاند",
                            turkish = "Premium konumlar hazır",
                        )
                    },
                    color = TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // RoundedCornerShape(999.dp) is larger than half of any height here, which gives the
            // pill fully rounded ends.
            Text(
                text = serverText(
                    english = "Upgrade",
                    arabic = "ترقية",
                    chinese = "升级",
                    persian = "ارتقا",
                    turkish = "Yükselt",
                ),
                modifier = Modifier
                    .background(Accent.copy(alpha = 0.16f), RoundedCornerShape(999.dp))
                    .padding(horizontal = 12.dp, vertical = 7.dp),
                color = AccentSecondary,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * The message text takes the remaining width. The Retry button appears only when onRetry is
 * non-null.
 */
@Composable
private fun MessageBanner(message: String, onRetry: (() -> Unit)? = null) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = BgCardHover,
        border = BorderStroke(1.dp, Border),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = message,
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                style = MaterialTheme.typography.bodySmall,
                color = TextSecondary,
            )
            if (onRetry != null) {
                TextButton(
                    onClick = onRetry,
                    modifier = Modifier.testTag("elteto.servers.message_retry"),
                ) {
                    Text("Retry")
                }
            }
        }
    }
}

/**
 * Bold labelMedium in TextMuted, used for every section title in this file; it is internal, so
 * other files in the module can use it too.
 */
@Composable
internal fun SectionLabel(label: String) {
    Text(
        text = label,
        style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
        color = TextMuted,
        modifier = Modifier.padding(top = 4.dp, bottom = 2.dp),
    )
}

// A single recent-connection row: region flag, title, status text, lock icon and connected label.
// Shared entries show the localized "Free" label with the region name instead of the title.
@Composable
private fun RecentConnectionRow(
    model: RecentConnectionUiModel,
    index: Int,
    onClick: () -> Unit
) {
    // Each row's test tag includes its position in the recent list, so tags shift when entries are
    // cleared or reordered.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("elteto.servers.recent_entry.$index"),
        shape = RoundedCornerShape(16.dp),
        color = BgCard,
        border = BorderStroke(1.dp, Border)
    ) {
        // Unavailable entries are dimmed to 55% opacity but stay clickable through the Surface.
        Row(
            modifier = Modifier
                .padding(14.dp)
                .alpha(if (model.isUnavailable) 0.55f else 1f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The flag comes from rememberServerRegion, keyed on the entry's country and the
            // current locale.
            Text(
                text = rememberServerRegion(model.country).flag,
                style = MaterialTheme.typography.titleLarge
            )

            Column(modifier = Modifier.weight(1f)) {
                // Shared entries show the localized Free label joined to the region name with a
                // middle dot in place of the title; other entries show model.title.
                Text(
                    text = when {
                        model.entry.isShared ->
                            serverText(
                                "Free",
                                "مجاني",
                                "免费",
                                "رایگان",
                                "Ücretsiz"
                            ) + " · " + rememberServerRegion(model.country).name

                        else -> model.title
                    },
                    style = MaterialTheme.typography.titleMedium,
                    color = TextPrimary
                )
                // Status line: the offline text for unavailable entries, the raw country value for
                // available non-shared entries, and nothing for available shared entries.
                if (model.isUnavailable) {
                    Text(
                        text = serverText(
                            "Server Offline",
                            "الخادم غير متصل",
                            "节点已下线",
                            "سرور آفلاین است",
                            "Sunucu çevrimdışı"
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        color = TextSecondary
                    )
                } else if (!model.entry.isShared) {
                    Text(
                        text = model.country,
                        style = MaterialTheme.typography.bodySmall,
                        color = TextSecondary
                    )
                }
            }

            // The lock icon needs a matched server with a lock reason and is hidden for
            // unavailable entries.
            if (model.server?.lockReason != null && !model.isUnavailable) {
                Icon(
                    imageVector = Icons.Outlined.Lock,
                    contentDescription = serverText(
                        "Locked",
                        "مقفل",
                        "锁定",
                        "قفل",
                        "Kilitli"
                    ),
                    modifier = Modifier.size(18.dp),
                    tint = TextMuted
                )
            }
            // The Connected label does not depend on the lock or availability state; only
            // model.isConnected controls it.
            if (model.isConnected) {
                Text(
                    text = serverText(
                        "Connected",
                        "متصل",
                        "已连接",
                        "متصل",
                        "Bağlandı"
                    ),
                    color = Connected,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

/**
 * Used here only by the quick-connect item, which wires onClick to onNavigate. Tapping anywhere on
 * the card runs onClick.
 */
@Composable
internal fun QuickConnectCard(
    latencyMs: Int?,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("elteto.servers.quick_connect"),
        shape = RoundedCornerShape(18.dp),
        color = BgCardHover,
        border = BorderStroke(1.dp, Accent.copy(alpha = 0.28f)),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(AccentSecondary, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Outlined.Bolt,
                    contentDescription = null,
                    tint = Color.White,
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = serverText(
                        "Best Location",
                        "\u0623\u0641\u0636\u0644 \u0645\u0648\u0642\u0639",
                        "\u6700\u4f73\u4f4d\u7f6e",
                        "\u0628\u0647\u062a\u0631\u06cc\u0646 \u0645\u06a9\u0627\u0646",
                        "En \u0130yi Konum",
                    ),
                    color = TextPrimary,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = serverText(
                        "Automatically connects to an available server",
                        "\u064a\u062a\u0635\u0644 \u062a\u0644\u0642\u0627\u0626\u064a\u064b\u0627 \u0628\u062e\u0627\u062f\u0645 \u0645\u062a\u0627\u062d",
                        "\u81ea\u52a8\u8fde\u63a5\u53ef\u7528\u7684\u8282\u70b9",
                        "\u0628\u0647\u200c\u0637\u0648\u0631 \u062e\u0648\u062f\u06a9\u0627\u0631 \u0628\u0647 \u06cc\u06a9 \u0633\u0631\u0648\u0631 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0648\u0635\u0644 \u0645\u06cc\u200c\u0634\u0648\u062f",
                        "Kullan\u0131labilir bir sunucuya otomatik ba\u011flan\u0131r",
                    ),
                    color = TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Shows the measured latency, or "AUTO" while none is known
            Text(
                text = latencyMs?.let { "${it}ms" } ?: "AUTO",
                color = latencyColor(latencyMs),
                style = MaterialTheme.typography.labelMedium.copy(fontFamily = FontFamily.Monospace),
            )
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.ArrowForwardIos,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = TextMuted,
            )
        }
    }
}

/**
 * Per-country card with one row per server showing its latency. Each row handles a tap and a long
 * press through combinedClickable, which needs the ExperimentalFoundationApi opt-in. The optional
 * tag is drawn before the name, and subtitle, detail and extra follow in that order when non-null.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun CountryCard(
    name: String,
    servers: List<ServerItemUiModel>,
    subtitle: String? = null,
    detail: String? = null,
    extra: String? = null,
    tag: String? = null,
    onClick: (ServerItemUiModel) -> Unit,
    onLongClick: (ServerItemUiModel) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Lowest known latency among the country's servers, null when none was measured.
    val bestLatency = servers.mapNotNull { it.latencyMs }.minOrNull()
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = BgCard,
        border = BorderStroke(1.dp, Border),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (tag != null) {
                    Text(tag, color = TextPrimary, style = MaterialTheme.typography.titleMedium)
                }
                Text(name, color = TextPrimary, style = MaterialTheme.typography.titleMedium)
            }
            listOfNotNull(subtitle, detail, extra).forEach { line ->
                Text(line, color = TextMuted, style = MaterialTheme.typography.bodySmall)
            }
            // Example: server latencies 120, null and 45 give a bestLatency of 45, shown as "45
            // ms". With no measured latency the pill is left out.
            if (bestLatency != null) {
                CountryPill("$bestLatency ms", "ping")
            }
            servers.forEach { server ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .combinedClickable(
                            onClick = { onClick(server) },
                            onLongClick = { onLongClick(server) },
                        )
                        .padding(vertical = 6.dp),
                ) {
                    // Each row shows only its latency, or "-" when none is known.
                    Text(
                        server.latencyMs?.let { "$it ms" } ?: "-",
                        color = TextPrimary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}

/**
 * Rounded pill with the label first and the value after it in monospace.
 */
@Composable
private fun CountryPill(value: String, label: String) {
    Row(
        modifier = Modifier
            .background(BgCardHover, RoundedCornerShape(999.dp))
            .padding(horizontal = 10.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = TextMuted, style = MaterialTheme.typography.labelSmall)
        Text(value, color = TextPrimary, style = MaterialTheme.typography.labelSmall.copy(fontFamily = FontFamily.Monospace))
    }
}

// First server that is neither shared, tiered, unselectable nor locked.
public fun pickOrdinaryAutomationNodeId(sections: List<ServerSectionUiModel>): String? =
    sections
        .asSequence()
        .flatMap { section -> section.servers.asSequence() }
        .firstOrNull { server -> !server.isShared && server.tier <= 0 && server.isSelectable && server.lockReason == null }
        ?.id

/**
 * One server row, used by the search list, the section cards and the favorites card. When
 * highlighted it draws an accent fill and border and asks the enclosing scrollable to bring it
 * into view; otherwise a selected server gets the hover fill. Fair-use locked rows are dimmed but
 * stay clickable, and the click goes to onClick unchanged.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ServerEntryRow(
    item: ServerItemUiModel,
    onClick: () -> Unit,
    onFavoriteClick: () -> Unit,
    highlighted: Boolean = false,
    testTag: String? = null,
    badge: String? = null,
) {
    // Keyed on item.id, so the requester stays with the same row across recompositions. It must be
    // attached through bringIntoViewRequester below before bringIntoView can act.
    val requester = remember(item.id) { BringIntoViewRequester() }
    // Restarts only when highlighted changes. A row that stays highlighted is brought into view
    // once, when it first composes highlighted; this adds to the section-level scroll in
    // LocalizedServerListContent.
    LaunchedEffect(highlighted) {
        if (highlighted) {
            requester.bringIntoView()
        }
    }

    // Modifier order matters here. clickable comes before background and padding, so the whole
    // padded row, rounded fill included, is the touch target. The test tag is the explicit testTag
    // when one is given, otherwise a shared-node or node tag with the id.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(if (item.fairUseLocked) 0.55f else 1f)
            .bringIntoViewRequester(requester)
            .testTag(testTag ?: if (item.isShared) "elteto.servers.shared_node.${item.id}" else "elteto.servers.node.${item.id}")
            .clickable(onClick = onClick)
            .background(
                if (highlighted) Accent.copy(alpha = 0.22f) else if (item.isSelected) BgCardHover else Color.Transparent,
                RoundedCornerShape(14.dp),
            )
            .then(if (highlighted) Modifier.border(1.dp, Accent.copy(alpha = 0.72f), RoundedCornerShape(14.dp)) else Modifier)
            .padding(horizontal = 10.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A lock reason replaces the flag with a lock icon on a darker tile.
        Box(
            modifier = Modifier
                .size(30.dp)
                .background(if (item.lockReason != null) BgCard else BgCardHover, RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.Center,
        ) {
            if (item.lockReason != null) {
                Icon(
                    imageVector = Icons.Outlined.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = TextMuted,
                )
            } else {
                Text(
                    text = rememberServerRegion(item.country).flag,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
        }

        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.name,
                color = TextPrimary,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = item.secondaryLabel,
                color = TextMuted,
                style = MaterialTheme.typography.bodySmall,
            )
            if (badge != null) {
                Text(
                    text = badge,
                    color = AccentSecondary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }

        TierBadge(item)

        // Precedence: lock, then latency, then the two known state labels in translation, then the
        // raw stateLabel. Example: no lock reason and a latencyMs of 42 give "42ms" in monospace,
        // colored by latencyColor as under 80. A locked server that has a latency still shows the
        // lock text.
        val rowStateText = when {
            item.lockReason != null -> serverText("LOCK", "مقفل", "锁定", "قفل", "Kilitli")
            item.latencyMs != null -> "${item.latencyMs}ms"
            // stateLabel is matched exactly against the English words; any other value passes
            // through untranslated.
            item.stateLabel == "Offline" -> serverText("Offline", "غير متصل", "离线", "آفلاین", "Çevrimdışı")
            item.stateLabel == "Available" -> serverText("Available", "متاح", "可用", "در دسترس", "Kullanılabilir")
            else -> item.stateLabel
        }
        Text(
            text = rowStateText,
            modifier = Modifier,
            color = if (item.lockReason != null) TextMuted else latencyColor(item.latencyMs),
            style = serverRowTrailingStyle(MaterialTheme.typography.labelMedium, item.lockReason != null),
        )

        if (item.isSelected) {
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Connected,
            )
        }

        // The star button appears only when canFavorite is true, and its description follows
        // isFavorite. Tapping calls onFavoriteClick in either state and leaves the toggle to the
        // caller.
        if (item.canFavorite) {
            val favoriteDescription = if (item.isFavorite) {
                serverText("Remove from favorites", "إزالة من المفضلة", "取消收藏", "حذف از علاقه\u200cمندی\u200cها", "Favorilerden kaldır")
            } else {
                serverText("Add to favorites", "إضافة إلى المفضلة", "收藏", "افزودن به علاقه\u200cمندی\u200cها", "Favorilere ekle")
            }
            IconButton(
                onClick = onFavoriteClick,
                modifier = Modifier.size(36.dp),
            ) {
                Icon(
                    imageVector = if (item.isFavorite) Icons.Filled.Star else Icons.Outlined.StarBorder,
                    contentDescription = favoriteDescription,
                    modifier = Modifier.size(20.dp),
                    tint = if (item.isFavorite) Warning else TextMuted,
                )
            }
        }
    }
}

/**
 * The thresholds are exclusive upper bounds: 79 gives Connected, 80 through 149 give Warning, and
 * 150 and above give the fixed color in the last branch. Null means unknown and gives TextMuted.
 */
private fun latencyColor(latencyMs: Int?): Color = when {
    latencyMs == null -> TextMuted
    latencyMs < 80 -> Connected
    latencyMs < 150 -> Warning
    else -> Color(0xFFFF6D7E)
}

/**
 * Shown by the screen's last branch. The caller localizes message beforehand and wires onRetry to
 * vm.retryFetch.
 */
@Composable
private fun EmptyState(
    message: String,
    onRetry: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = BgCard,
        border = BorderStroke(1.dp, Border),
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = serverText(
                    english = "No servers available",
                    arabic = "لا توجد خوادم متاحة",
                    chinese = "暂无可用线路",
                    persian = "سروری در دسترس نیست",
                    turkish = "Kullanılabilir sunucu yok",
                ),
                color = TextPrimary,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = message,
                color = TextSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The refresh chip is a Surface with onClick, so the whole chip is the touch target.
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = BgCardHover,
                onClick = onRetry,
            ) {
                Text(
                    text = serverText(
                        english = "Refresh",
                        arabic = "تحديث",
                        chinese = "刷新",
                        persian = "بازخوانی",
                        turkish = "Yenile",
                    ),
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    color = TextPrimary,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

/**
 * Resolves the locale exactly as serverText does and passes only its language code to
 * serverMessageText.
 */
@Composable
private fun localizedServerMessage(message: String): String {
    val locale = LocalServerLocale.current ?: LocalConfiguration.current.locales[0]
    return serverMessageText(message, locale.language)
}

/**
 * Translates a known message key into the requested language. Each list holds English, Arabic,
 * Persian and Turkish in that order. There is no Chinese entry because the key itself is returned
 * for "zh". language must be a bare code such as "fa"; a tag such as "fa-IR" falls to English. An
 * unknown message is returned unchanged for every language. Example: "节点已下线" with "tr" gives
 * "Sunucu çevrimdışı".
 */
fun serverMessageText(
    message: String,
    language: String,
): String {
    // The else branch returns message from the function right away and skips the language switch
    // below.
    val translated = when (message) {
        "该地区暂无可用免费节点" -> listOf(
            "No free servers available in this region",
            "لا توجد خوادم مجانية متاحة في هذه المنطقة",
            "در این منطقه سرور رایگان در دسترس نیست",
            "Bu bölgede kullanılabilir ücretsiz sunucu yok",
        )
        "无法加载服务器列表。请检查网络后重试。" -> listOf(
            "Couldn't load the server list. Check your network and retry.",
            "تعذر تحميل قائمة الخوادم. تحقق من الشبكة وأعد المحاولة.",
            "بارگیری فهرست سرورها ممکن نشد. شبکه را بررسی و دوباره تلاش کنید.",
            "Sunucu listesi yüklenemedi. Ağınızı kontrol edip yeniden deneyin.",
        )
        "线路更新失败，显示的是上次的列表" -> listOf(
            "Couldn't refresh servers. Showing your last list.",
            "تعذر تحديث الخوادم. يتم عرض آخر قائمة لديك.",
            "به‌روزرسانی سرورها ممکن نشد. آخرین فهرست شما نمایش داده می‌شود.",
            "Sunucular yenilenemedi. Son listeniz gösteriliyor.",
        )
        "服务器列表已更新。" -> listOf(
            "Server list updated.",
            "تم تحديث قائمة الخوادم.",
            "فهرست سرورها به‌روز شد.",
            "Sunucu listesi güncellendi.",
        )
        "暂无可用线路" -> listOf(
            "No servers available right now",
            "لا توجد خوادم متاحة حاليًا",
            "در حال حاضر سروری در دسترس نیست",
            "Şu anda kullanılabilir sunucu yok",
        )
        "暂无可用服务器，请稍后再试。" -> listOf(
            "No servers are available right now. Please try again later.",
            "لا توجد خوادم متاحة حاليًا. يرجى المحاولة لاحقًا.",
            "در حال حاضر سروری در دسترس نیست. لطفاً بعداً دوباره تلاش کنید.",
            "Şu anda kullanılabilir sunucu yok. Lütfen daha sonra tekrar deneyin.",
        )
        "节点已下线" -> listOf(
            "Server Offline",
            "الخادم غير متصل",
            "سرور آفلاین است",
            "Sunucu çevrimdışı",
        )
        else -> return message
    }
    // The indices must follow the list order above. Any language not listed gets index 0, the
    // English text.
    return when (language) {
        "ar" -> translated[1]
        "fa" -> translated[2]
        "tr" -> translated[3]
        "zh" -> message
        else -> translated[0]
    }
}
