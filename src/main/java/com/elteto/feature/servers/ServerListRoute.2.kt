package com.elteto.feature.servers

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel

private val BgPrimary = Color(0xFF0B1120)
private val BgCard = Color(0xFF141C2E)
private val TextPrimary = Color(0xFFF0F4F8)
private val TextSecondary = Color(0xFF94A3B8)

/* ───────── route + placeholder ───────── */

interface ServerListDependencies {
    val viewModelFactory: ViewModelProvider.Factory
    // The default is null, so implementations may omit a metrics reporter.
    val frontendMetricsReporter: ServerFrontendMetricsReporter? get() = null
}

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
    // This overload passes no network-failure banner, so failures always use the plain message
    // banner.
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

@Composable
fun ServerListPlaceholder(
    dependencies: ServerListDependencies,
    uiTexts: ServerListUiTexts,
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

@Composable
private fun LocalizedServerListContent(
    dependencies: ServerListDependencies,
    onAutoSelect: () -> Unit,
    onOpenUpgrade: (String?) -> Unit,
    onNavigate: () -> Unit,
    highlightServerId: String?,
    modifier: Modifier,
    networkFailureBanner: @Composable ((String, () -> Unit, () -> Unit) -> Unit)?,
    onSelectServer: (String) -> Unit,
) {
    // viewModel() uses the factory only when no VM exists yet for this owner. Changing
    // dependencies later does not replace an existing VM.
    val factory = remember(dependencies) { ServerListViewModelFactory(dependencies) }
    val vm: ServerListViewModel = viewModel(factory = factory)
    val uiState by vm.uiState.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current

    // The observer is keyed on both the lifecycle owner and the VM. A new owner or VM gets a fresh
    // observer, and onDispose removes the old one so it does not keep calling a stale VM.
    DisposableEffect(lifecycleOwner, vm) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // This runs on every resume, not just the first. A lifecycle observer added while
                // already resumed is brought up to the current state, so it receives ON_RESUME and
                // refreshes once on entry.
                vm.refresh(manual = false)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Locked server whose dialog is showing, if any.
    var lockedServer by remember { mutableStateOf<ServerItemUiModel?>(null) }
    // Bumped to request a scroll to the first section with shared servers.
    var scrollToFreeRequest by remember { mutableStateOf(0) }

    // These are recomputed only when the servers list instance changes. premiumCount counts every
    // server with tier above 0, locked or not.
    val premiumCount = remember(uiState.servers) { uiState.servers.count { it.tier > 0 } }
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
                text = serverText(en = "Servers", ar = "الخوادم", zh = "服务器", fa = "سرورها", tr = "Sunucular"),
                style = MaterialTheme.typography.headlineMedium,
                color = TextPrimary,
            )
            RefreshButton(
                refreshing = uiState.isRefreshing,
                onRefresh = { vm.refresh(manual = true) },
            )
        }

        // Search field (passed to VM as-is)
        SearchField(
            text = uiState.searchText,
            onChange = vm::updateSearchText,
            onClear = { vm.updateSearchText("") },
        )

        // Filter chips (All / Free / Pro).
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // One chip is shown per ServerFilter entry, in declaration order. "Pro" is the same in
            // every language.
            ServerFilter.entries.forEach { filter ->
                val label = when (filter) {
                    ServerFilter.ALL -> serverText(en = "All", ar = "الكل", zh = "全部", fa = "همه", tr = "Tümü")
                    ServerFilter.FREE -> serverText(en = "Free", ar = "مجاني", zh = "免费", fa = "رایگان", tr = "Ücretsiz")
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
            PremiumBanner(
                lockedCount = premiumCount,
                sharedOnlyAvailable = isSharedOnlyUpsell,
            )
        }

        // Inline message
        val message = uiState.message?.takeIf { it.isNotBlank() }
        // A blank message is treated the same as no message.
        if (message != null) {
            val failureCode = vm.networkFailureCode
            // Both the failure code and a host banner are needed. Without a host banner, network
            // failures fall through to the plain message banners below.
            if (failureCode != null && networkFailureBanner != null) {
                // Host-provided banner for network failures.
                networkFailureBanner(
                    failureCode,
                    { vm.dismissMessage() },
                    { vm.retryFetch() },
                )
            } else if (message == "线路更新失败，显示的是上次的列表") {
                MessageBanner(
                    text = localizedServerMessage(message),
                    onAction = { vm.retryFetch() },
                )
            } else {
                MessageBanner(
                    text = localizedServerMessage(message),
                    onAction = null,
                )
            }
        }

        // Recent-region cue: offer auto-select when the recent region is
        // unavailable.
        if (uiState.recentRegionUnavailable
            && uiState.autoSelectAvailable
            && uiState.searchText.isBlank()
        ) {
            TextButton(
                onClick = { vm.onAutoSelectClicked(onAutoSelect) },
                modifier = Modifier.testTag("elteto.servers.recent_region_auto_select"),
            ) { Text("Auto-select") }
        }

        // Hint shown when the highlighted server is in the list.
        if (highlightServerId != null && uiState.servers.any { it.id == highlightServerId }) {
            MessageBanner(
                text = serverText(
                    en = "Premium is active. The server you picked earlier is highlighted.",
                    ar = "تم تفعيل Premium. تم تمييز الخادم الذي اخترته سابقًا.",
                    zh = "Premium 已生效，原先选择的服务器已为你标出。",
                    fa = "Premium فعال شد. سروری که قبلاً انتخاب کردی مشخص شده است.",
                    tr = "Premium etkin. Daha önce seçtiğiniz sunucu işaretlendi.",
                ),
                onAction = null,
            )
        }

        when {
            // Search → flat filtered list (no section headers).
            uiState.searchText.isNotBlank() -> {
                // A search with no results still offers auto-select through the empty state.
                if (uiState.servers.isEmpty()) {
                    SearchEmptyState(autoSelectAvailable = uiState.autoSelectAvailable) { vm.onAutoSelectClicked(onAutoSelect) }
                } else {
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(uiState.servers, key = { it.id }) { server ->
                            LocalClientNode(
                                server = server,
                                onAutoSelect = { vm.onServerClicked(server.id, onAutoSelect) },
                                onLockedTap = { lockedServer = it },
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
                // Favorites show only on the unfiltered list and not while a deep-link highlight
                // is active.
                val showFavorites = highlightServerId == null &&
                    uiState.favoriteServers.isNotEmpty() &&
                    uiState.searchText.isBlank() &&
                    uiState.activeFilter == ServerFilter.ALL
                // Quick-connect never shows alongside the auto-select node. It needs either a
                // concrete server or the auto plan.
                val showQuickConnect = !uiState.autoSelectAvailable &&
                    // Hide quick-connect when a deep-link target should
                    // turn the user's attention to one specific server.
                    highlightServerId == null &&
                    // Hide while searching so the user's query owns the viewport.
                    uiState.searchText.isBlank() &&
                    (uiState.quickConnectServer != null || uiState.quickConnectUsesAutoPlan)
                val freeServerId = pickOrdinaryAutomationNodeId(
                    sections = uiState.sections,
                )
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
                    // If highlightServerId is null or sits in no section, indexOfFirst returns -1
                    // and nothing scrolls. The keys rerun this effect when the sections arrive or
                    // the header count changes.
                    val sectionIndex = uiState.sections.indexOfFirst { section ->
                        section.servers.any { it.id == highlightServerId }
                    }
                    if (sectionIndex >= 0) {
                        // Worked example: with auto-select shown, two recent connections and
                        // favorites shown, regionalHeaderCount is 1 + (2 + 1) + 2 = 6. Section 0
                        // then sits at item 7, because one more item comes before the first
                        // section. Any change to the items above the sections must update both
                        // this count and the + 1.
                        listState.animateScrollToItem(regionalHeaderCount + 1 + sectionIndex)
                    }
                }

                // Jump to the first section with shared servers when the
                // fair-use dialog asks for a free alternative.
                val freeRequest = scrollToFreeRequest
                LaunchedEffect(freeRequest) {
                    // Key 0 is the starting value, so the first composition does not scroll. Every
                    // dismissal of the fair-use dialog raises the counter to a new key, which
                    // reruns the effect even when the target section has not changed.
                    if (freeRequest == 0) return@LaunchedEffect
                    val sectionIndex = uiState.sections.indexOfFirst { section ->
                        section.servers.any { it.isShared }
                    }
                    if (sectionIndex >= 0) {
                        // This uses the same index arithmetic as the highlight scroll above. It
                        // lands on the first section that holds any shared server, and does
                        // nothing when no section has one.
                        listState.animateScrollToItem(regionalHeaderCount + 1 + sectionIndex)
                    }
                }

                val sectionsListState = listState
                // Return to the top when the number of header items changes.
                LaunchedEffect(regionalHeaderCount) {
                    // This runs whenever the header count changes, for example when recent
                    // connections or favorites appear. serverListShouldReturnToTop decides from
                    // the current scroll position and from whether a highlight is pending, so a
                    // highlight scroll is not undone here.
                    if (
                        serverListShouldReturnToTop(
                            firstVisibleItemIndex = sectionsListState.firstVisibleItemIndex,
                            firstVisibleItemScrollOffset = sectionsListState.firstVisibleItemScrollOffset,
                            regionalHeaderCount = regionalHeaderCount,
                            hasHighlight = highlightServerId != null,
                        )
                    ) {
                        // The jump is instant rather than animated, so the list does not visibly
                        // slide when items are added above it.
                        sectionsListState.scrollToItem(0)
                    }
                }
                LazyColumn(
                    state = sectionsListState,
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    userScrollEnabled = true,
                ) {
                    serverSectionsContent(
                        showFavorites = showFavorites,
                        showQuickConnect = showQuickConnect,
                        uiState = uiState,
                        vm = vm,
                        onAutoSelect = onAutoSelect,
                        onSelectServer = onSelectServer,
                        onOpenUpgrade = onOpenUpgrade,
                        onServerTap = { server ->
                            when {
                                // A tap on a fair-use or upgrade-locked row opens a dialog through
                                // lockedServer. Any other tap goes straight to the VM.
                                server.fairUseLocked || server.requiresUpgrade -> lockedServer = server
                                else -> vm.onServerClicked(server.id, onAutoSelect)
                            }
                        },
                        onNavigate = onNavigate,
                        freeServerId = freeServerId,
                        highlightServerId = highlightServerId,
                    )
                }
            }
            else -> {
                // When nothing else can be shown, the VM message is used if present, otherwise the
                // English default. Retry is always offered here.
                val msg = uiState.message?.let { localizedServerMessage(it) } ?: "No matching servers available."
                EmptyState(message = msg, onRetry = { vm.retryFetch() })
            }
        }
    }

    // Fair-use locked servers open a dialog instead of going straight to
    // the upgrade screen.
    val fairUseServer = lockedServer?.takeIf { it.fairUseLocked }
    if (fairUseServer != null) {
        // Each button ends differently. "Open upgrade" navigates with the server id, onDismiss
        // clears the dialog and asks the list to scroll to shared servers, and onClose only clears
        // the dialog.
        FairUseLockedDialog(
            onOpenUpgrade = {
                lockedServer = null
                onOpenUpgrade(fairUseServer.id)
            },
            onDismiss = {
                lockedServer = null
                scrollToFreeRequest += 1
            },
            onClose = { lockedServer = null },
        )
    }

    // Servers locked for other reasons show their lock reason.
    val unavailableServer = lockedServer?.takeIf { !it.requiresUpgrade && !it.fairUseLocked }
    // This dialog shows only when neither flag is set, which covers locked rows tapped from search
    // results. A null lockReason shows as empty text.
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

    if (lockedServer?.requiresUpgrade == true) {
        // This value is non-null here because of the check above. It is held in target so
        // onOpenUpgrade still gets the id after lockedServer is cleared in the same click.
        val target = lockedServer!!
        AlertDialog(
            onDismissRequest = { lockedServer = null },
            containerColor = BgCard,
            title = { Text("Upgrade required") },
            text = {
                Text(
                    text = target.lockReason ?: serverText(
                        en = "This server requires a higher plan.",
                        ar = "يتطلب هذا الخادم خطة أعلى.",
                        zh = "该节点需要更高级的套餐。",
                        fa = "این سرور به طرح بالاتری نیاز دارد.",
                        tr = "Bu sunucu daha yüksek bir plan gerektiriyor.",
                    ),
                    color = TextSecondary,
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    lockedServer = null
                    onOpenUpgrade(target.id)
                }) {
                    Text(
                        text = serverText(
                            en = "View plans",
                            ar = "عرض الخطط",
                            zh = "查看套餐",
                            fa = "مشاهده طرح‌ها",
                            tr = "Planlara bak",
                        ),
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { lockedServer = null }) {
                    Text(
                        text = serverText(
                            en = "Dismiss",
                            ar = "إغلاق",
                            zh = "关闭",
                            fa = "بستن",
                            tr = "Kapat",
                        ),
                    )
                }
            },
        )
    }

    // Prompt shown when only shared servers are available.
    if (uiState.showSharedOnlyUpgradePrompt) {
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
