/*
 * Renders the server-selection screen in Jetpack Compose, together with the small composables it
 * is built from. ServerScreenWithLocale reads the stored app language and builds a Configuration
 * with that locale. It provides that configuration, a matching layout direction and
 * LocalAppLocale, then calls ServerScreen, so every localized(...) call below resolves against the
 * chosen language. ServerScreen obtains a ServerListViewModel and collects its uiState. From the
 * search query, filter and loading flags it picks exactly one content branch: search results,
 * favorites, recents, a spinner, the sectioned list or an error banner. A tap on a server either
 * selects it through the view model and calls onServerSelected, or parks it in pendingServer,
 * which opens the fair-use, unavailable or premium dialog drawn after the main column.
 */
package app.servers

import android.content.res.Configuration
import android.view.View
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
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
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import java.util.Locale
import model.AccountOwner
import app.model.RegionDisplay
import app.model.RegionLabels

/**
 * Fixed dark palette used by the composables below in place of MaterialTheme colors. Changing a
 * value here restyles every piece that references it.
 */
val colorBackground = Color(0xFF0B1120)
val colorSurface = Color(0xFF141C2E)
val colorSurfaceRaised = Color(0xFF1A2540)
val colorBorder = Color(0xFF1E2B45)
val colorText = Color(0xFFF0F4F8)
val colorMuted = Color(0xFF94A3B8)
val colorSubtle = Color(0xFF64748B)
val colorAccent = Color(0xFF6366F1)
val colorHighlight = Color(0xFF8B5CF6)
val colorGood = Color(0xFF22C55E)
val colorWarning = Color(0xFFF59E0B)
val colorBad = Color(0xFFEF4444)
val colorPremium = Color(0xFFF59E0B)

/** Per-screen app language; null means the device language is used. */
val LocalAppLocale = staticCompositionLocalOf<Locale?> { null }

// ───── rememberGlyphFont ─────

/**
 * Resolves the region label for [serverName] in the current UI language. The
 * per-screen language (applied in [ServerScreenWithLocale]) wins over the
 * device language.
 */
@Composable
private fun rememberGlyphFont(serverName: String): RegionDisplay {
    // The per-screen language is read first. Inside ServerScreenWithLocale it is always set, so
    // the device locale at locales[0] is only a fallback when this runs outside that provider.
    val appLocale = LocalAppLocale.current
    val locale = appLocale ?: LocalConfiguration.current.locales[0]
    // Keyed on both the name and the locale, so a language switch resolves the label again, while
    // ordinary recompositions reuse the cached RegionDisplay.
    return remember(serverName, locale) {
        // GlyphSupport::hasGlyph is passed as a function reference; RegionLabels.resolve decides
        // how to use it.
        RegionLabels.resolve(serverName, locale, GlyphSupport::hasGlyph)
    }
}

/**
 * Picks the string for the current UI language. The per-screen app language
 * takes priority; otherwise the device language is used.
 */
@Composable
fun localized(
    english: String,
    arabic: String,
    chinese: String,
    persian: String,
    turkish: String,
): String {
    // Only the language part of the locale is compared, so region variants collapse: zh-TW and
    // zh-CN both get the chinese string. A locale such as fr-FR, or any language not listed, falls
    // through to english.
    val appLocale = LocalAppLocale.current
    return when ((appLocale ?: LocalConfiguration.current.locales[0]).language) {
        "ar" -> arabic
        "zh" -> chinese
        "fa" -> persian
        "tr" -> turkish
        else -> english
    }
}

/**
 * Card that lists items as rows, highlights the one whose id equals selectedServerId, shows a
 * fastest-latency chip and ends with a cancel button. onDismiss hands selectedServerId back
 * unchanged. Favorite toggling is a no-op here, so rows can only be selected.
 */
@Composable
private fun ServerPicker(
    title: String,
    items: List<ServerItemUiModel>,
    selectedServerId: String,
    currentServerName: String,
    descriptionText: String,
    cancelTitle: String,
    onDismiss: (String) -> Unit,
    onSelected: (ServerItemUiModel) -> Unit,
    modifier: Modifier,
) {
    // Smallest non-null latency across all items. It is null when the list is empty or no item has
    // a latency, and then the header chip is not shown. Example: latencies 120, null and 45 give
    // 45, displayed as "45ms" next to currentServerName.
    val fastestLatency = items.mapNotNull { it.latencyMs }.minOrNull()
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = colorSurface,
        border = BorderStroke(1.dp, colorBorder),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(text = title, color = colorText, style = MaterialTheme.typography.titleMedium)
            Text(text = descriptionText, color = colorSubtle, style = MaterialTheme.typography.bodySmall)
            if (fastestLatency != null) {
                SectionHeader(value = "${fastestLatency}ms", title = currentServerName)
            }
            items.forEach { server ->
                ServerRow(
                    server = server,
                    onClick = { onSelected(server) },
                    onToggleFavorite = {},
                    isHighlighted = server.id == selectedServerId,
                )
            }
            TextButton(onClick = { onDismiss(selectedServerId) }) {
                Text(text = cancelTitle, color = colorAccent)
            }
        }
    }
}

// ───── SectionHeader ─────

@Composable
private fun SectionHeader(value: String, title: String) {
    // Pill-shaped chip: the 999.dp corner radius exceeds half the chip's height, so both ends
    // render fully round. The title comes first in the subtle color, then the value in monospace.
    Row(
        modifier = Modifier
            .background(colorSurfaceRaised, RoundedCornerShape(999.dp))
            .padding(horizontal = 10.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, color = colorSubtle, style = MaterialTheme.typography.labelSmall)
        Text(
            value,
            color = colorText,
            style = MaterialTheme.typography.labelSmall.copy(fontFamily = FontFamily.Monospace),
        )
    }
}

/**
 * Full-width message row with a refresh icon. The text takes weight 1f, so a long message wraps
 * instead of pushing the icon out of the row.
 */
@Composable
private fun ErrorBanner(
    message: String,
    onRetry: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = colorSurface,
        border = BorderStroke(1.dp, colorBorder),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = message,
                modifier = Modifier.weight(1f),
                color = colorText,
                style = MaterialTheme.typography.bodyMedium,
            )
            IconButton(onClick = onRetry) {
                Icon(imageVector = Icons.Filled.Refresh, contentDescription = null, tint = colorAccent)
            }
        }
    }
}

/**
 * Has three exits: the confirm button calls onUpgrade, the dismiss button calls onUseFreeServers,
 * and a tap outside or back calls onDismiss. The dialog keeps no state of its own; the caller must
 * clear whatever opened it, and in ServerScreen every one of these callbacks resets pendingServer.
 */
@Composable
fun FairUseDialog(
    onUpgrade: () -> Unit,
    onUseFreeServers: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onUpgrade) {
                Text(text = "Upgrade", color = colorAccent)
            }
        },
        modifier = Modifier.testTag("elteto.servers.fair_use_dialog"),
        dismissButton = {
            TextButton(onClick = onUseFreeServers) {
                Text(text = "Use free servers", color = colorMuted)
            }
        },
        title = { Text(text = "Fair use limit reached", color = colorText) },
        text = { Text(text = "This server is limited right now.", color = colorMuted) },
        containerColor = colorSurface,
    )
}

/**
 * Routes each row's click: a server with any non-null lockReason goes to onUpgrade, and every
 * other server goes to onSelect. Tier and availability are not checked here. Favorite toggling is
 * disabled.
 */
@Composable
private fun PremiumServersCard(
    servers: List<ServerItemUiModel>,
    onUpgrade: (ServerItemUiModel) -> Unit,
    onSelect: (ServerItemUiModel) -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = colorSurface,
        border = BorderStroke(1.dp, colorWarning.copy(alpha = 0.26f)),
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            servers.forEach { server ->
                ServerRow(
                    server = server,
                    onClick = { if (server.lockReason != null) onUpgrade(server) else onSelect(server) },
                    onToggleFavorite = {},
                )
            }
        }
    }
}

@Composable
private fun FavoritesSection(
    items: List<ServerItemUiModel>,
    onServerClick: (ServerItemUiModel) -> Unit,
    onLongClick: (ServerItemUiModel) -> Unit,
) {
    // Shows either the empty card or the lazy list, never both. The early return after EmptyState
    // keeps the LazyColumn out of composition when there are no favorites.
    if (items.isEmpty()) {
        EmptyState(
            text = localized(
                english = "No favorite servers yet",
                arabic = "\u0644\u0627 \u062a\u0648\u062c\u062f \u062e\u0648\u0627\u062f\u0645 \u0645\u0641\u0636\u0644\u0629 \u0628\u0639\u062f",
                chinese = "\u6682\u65e0\u6536\u85cf\u7684\u8282\u70b9",
                persian = "\u0647\u0646\u0648\u0632 \u0633\u0631\u0648\u0631 \u0645\u0648\u0631\u062f \u0639\u0644\u0627\u0642\u0647\u200c\u0627\u06cc \u0646\u062f\u0627\u0631\u06cc\u062f",
                turkish = "Hen\u00fcz favori sunucu yok",
            ),
            testTag = "elteto.servers.favorites_empty",
        )
        return
    }
    LazyColumn(
        modifier = Modifier.testTag("elteto.servers.favorites_list"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The row's star button is wired to onLongClick. ServerScreen uses that callback to toggle
        // the favorite through the view model, so a star tap on this tab changes membership in
        // this very list on the next state emission.
        items(items) { server ->
            ServerRow(
                server = server,
                onClick = { onServerClick(server) },
                onToggleFavorite = { onLongClick(server) },
            )
        }
    }
}

/**
 * Spinner with a localized caption, placed 40.dp below the filter bar. ServerScreen shows it only
 * while loading with nothing visible and no quick connect to offer.
 */
@Composable
private fun LoadingServers() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 40.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(color = colorAccent, strokeWidth = 2.dp)
        Text(
            text = localized(
                english = "Loading servers\u2026",
                arabic = "\u062c\u0627\u0631\u064d \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u062e\u0648\u0627\u062f\u0645\u2026",
                chinese = "\u6b63\u5728\u52a0\u8f7d\u7ebf\u8def\u2026",
                persian = "\u062f\u0631 \u062d\u0627\u0644 \u0628\u0627\u0631\u06af\u06cc\u0631\u06cc \u0633\u0631\u0648\u0631\u0647\u0627\u2026",
                turkish = "Sunucular y\u00fckleniyor\u2026",
            ),
            color = colorMuted,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Stateful body of the server screen, driven by ServerListViewModel. It expects LocalAppLocale to
 * be provided (ServerScreenWithLocale does this). It keeps two pieces of local state:
 * pendingServer, the tapped server that could not be selected directly, and scrollRequest, a
 * counter that is bumped to ask the sectioned list to jump to its first section.
 */
@Composable
private fun ServerScreen(
    dependencies: ServerListDependencies,
    onServerSelected: () -> Unit,
    onUpgrade: (ServerItemUiModel?) -> Unit,
    onOpenPlans: () -> Unit,
    highlightedServerId: String?,
    modifier: Modifier,
    noticeContent: (@Composable (String, () -> Unit, () -> Unit) -> Unit)?,
    onRecentSelected: (RecentConnectionUiModel) -> Unit,
    headerContent: (@Composable () -> Unit)?,
) {
    // The factory is rebuilt only when dependencies change. viewModel() returns the existing
    // instance for the current ViewModelStoreOwner and uses the factory only when none exists yet.
    val factory = remember(dependencies) { ServerListViewModelFactory(dependencies) }
    val vm: ServerListViewModel = viewModel(factory = factory)
    // Every read of state below goes through this snapshot, so each uiState emission recomposes
    // the whole screen, including the dialogs after the column.
    val state by vm.uiState.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Holds the server whose tap was refused. The dialogs after the column each check a flag on
    // it, and every button and dismissal in those dialogs sets it back to null.
    val pendingServer = remember { mutableStateOf<ServerItemUiModel?>(null) }
    // Starts at 0, which the scroll effect ignores. Only the increments made from the fair-use
    // dialog trigger a scroll.
    val scrollRequest = remember { mutableStateOf(0) }

    // Keyed on the owner and the view model. If either changes, the old observer is removed before
    // a new one is added, so onResume is never called twice for one event.
    DisposableEffect(lifecycleOwner, vm) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // A lifecycle that is already resumed replays ON_RESUME to a newly added observer.
                // So this also fires right after the effect first runs, not only when the user
                // comes back to the screen.
                vm.onResume()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Without removal, the observer would stay registered on the owner's lifecycle and keep
        // calling into the view model after the screen leaves composition.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Runs once for each distinct id. Passing the same id again does not highlight it again, and a
    // null id does nothing rather than clearing an earlier highlight.
    LaunchedEffect(highlightedServerId) {
        if (highlightedServerId != null) {
            vm.highlightServer(highlightedServerId)
        }
    }

    // Counts servers with tier above 0 among the currently visible ones, so the count follows the
    // active filter and search. Example: visible tiers 0, 1 and 2 give 2.
    val premiumCount = remember(state.visibleServers) {
        state.visibleServers.count { it.tier > 0 }
    }
    // True when at least one visible paid server also has a lockReason. It turns on the lock icon
    // in ServerCountBadge.
    val hasLockedPremium = remember(state.visibleServers) {
        state.visibleServers.any { it.lockReason != null && it.tier > 0 }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .testTag("elteto.screen.servers")
            .background(colorBackground),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Title row. The refresh control turns into a spinner while state.isLoading is true.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = localized(
                    english = "Servers",
                    arabic = "\u0627\u0644\u062e\u0648\u0627\u062f\u0645",
                    chinese = "\u670d\u52a1\u5668",
                    persian = "\u0633\u0631\u0648\u0631\u0647\u0627",
                    turkish = "Sunucular",
                ),
                color = colorText,
                style = MaterialTheme.typography.headlineMedium,
            )
            RefreshButton(isRefreshing = state.isLoading, onRefresh = { vm.refresh() })
        }

        // The field is fully controlled: its text comes from state.searchQuery, so a keystroke
        // appears only after the view model has updated the query.
        SearchField(
            query = state.searchQuery,
            onQueryChange = vm::onSearchChange,
            onClear = { vm.clearSearch() },
        )

        // Scrolls horizontally so all chips fit on narrow screens. FilterChip brings the selected
        // chip into view within this scroll.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .testTag("elteto.servers.filter_bar"),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // One chip per ServerFilter entry, in declaration order. The when below is exhaustive,
            // so a new enum entry needs a label branch or the code does not compile.
            ServerFilter.entries.forEach { filter ->
                val label = when (filter) {
                    ServerFilter.ALL -> localized(
                        english = "All",
                        arabic = "\u0627\u0644\u0643\u0644",
                        chinese = "\u5168\u90e8",
                        persian = "\u0647\u0645\u0647",
                        turkish = "T\u00fcm\u00fc",
                    )
                    // Same label in every language.
                    ServerFilter.PRO -> "VIP"
                    ServerFilter.FREE -> localized(
                        english = "Free",
                        arabic = "\u0645\u062c\u0627\u0646\u064a",
                        chinese = "\u514d\u8d39",
                        persian = "\u0631\u0627\u06cc\u06af\u0627\u0646",
                        turkish = "\u00dccretsiz",
                    )
                    ServerFilter.FAVORITES -> localized(
                        english = "Favorites",
                        arabic = "\u0627\u0644\u0645\u0641\u0636\u0644\u0629",
                        chinese = "\u6536\u85cf",
                        persian = "\u0639\u0644\u0627\u0642\u0647\u200c\u0645\u0646\u062f\u06cc\u200c\u0647\u0627",
                        turkish = "Favoriler",
                    )
                    ServerFilter.RECENT -> localized(
                        english = "Recent",
                        arabic = "\u0627\u0644\u0623\u062e\u064a\u0631\u0629",
                        chinese = "\u6700\u8fd1\u4f7f\u7528",
                        persian = "\u0627\u062e\u06cc\u0631",
                        turkish = "Ge\u00e7mi\u015f",
                    )
                }
                // Test tags use the lowercased enum name, for example
                // "elteto.servers.filter.favorites" for FAVORITES.
                FilterChip(
                    label = label,
                    selected = state.filter == filter,
                    onClick = { vm.setFilter(filter) },
                    modifier = Modifier.testTag("elteto.servers.filter." + filter.name.lowercase()),
                )
            }
        }

        // The caller's header appears only on the unsearched All and PRO views. It disappears as
        // soon as the query holds a non-whitespace character.
        if (headerContent != null && state.searchQuery.isBlank() &&
            listOf(ServerFilter.ALL, ServerFilter.PRO).contains(state.filter)
        ) {
            headerContent()
        }

        // Needs the view-model flag, at least one visible paid server and no active search.
        if (state.showPremiumSummary && premiumCount > 0 && state.searchQuery.isBlank()) {
            ServerCountBadge(count = premiumCount, hasLockedServers = hasLockedPremium)
        }

        // Null and blank messages are both treated as no error.
        val errorMessage = state.errorMessage.takeUnless { it.isNullOrBlank() }
        if (errorMessage != null) {
            // A pending access notice takes precedence over the error text, but only when the
            // caller supplied noticeContent. The slot receives the notice together with the view
            // model's confirm and dismiss callbacks.
            val notice = vm.accessNotice
            if (notice != null && noticeContent != null) {
                noticeContent(notice, vm::confirmNotice, vm::dismissNotice)
            } else if (errorMessage == "\u7ebf\u8def\u66f4\u65b0\u5931\u8d25\uff0c\u663e\u793a\u7684\u662f\u4e0a\u6b21\u7684\u5217\u8868") {
                InfoText(text = localizedError(errorMessage), onAction = vm::refresh)
            } else {
                InfoText(text = localizedError(errorMessage))
            }
        }

        // Shown only when the view model both suggests and allows auto-select, and hidden during a
        // search, where SearchEmpty offers its own auto-select button.
        if (state.suggestAutoSelect && state.canAutoSelect && state.searchQuery.isBlank()) {
            // smartSelect runs before onServerSelected, so the selection is already in the view
            // model when the caller reacts.
            TextButton(
                onClick = {
                    vm.smartSelect()
                    onServerSelected()
                },
                modifier = Modifier.testTag("elteto.servers.recent_region_auto_select"),
            ) {
                Text(text = "Auto-select", color = colorAccent)
            }
        }

        // Shown only while the highlighted id is among the currently visible servers. A filter or
        // search that hides that server also hides this note.
        if (highlightedServerId != null && state.visibleServers.any { it.id == highlightedServerId }) {
            InfoText(
                text = localized(
                    english = "Premium is active. The server you picked earlier is highlighted.",
                    arabic = "\u062a\u0645 \u062a\u0641\u0639\u064a\u0644 Premium. \u062a\u0645 \u062a\u0645\u064a\u064a\u0632 \u0627\u0644\u062e\u0627\u062f\u0645 \u0627\u0644\u0630\u064a \u0627\u062e\u062a\u0631\u062a\u0647 \u0633\u0627\u0628\u0642\u064b\u0627.",
                    chinese = "Premium \u5df2\u751f\u6548\uff0c\u539f\u5148\u9009\u62e9\u7684\u670d\u52a1\u5668\u5df2\u4e3a\u4f60\u6807\u51fa\u3002",
                    persian = "Premium \u0641\u0639\u0627\u0644 \u0634\u062f. \u0633\u0631\u0648\u0631\u06cc \u06a9\u0647 \u0642\u0628\u0644\u0627\u064b \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0631\u062f\u06cc \u0645\u0634\u062e\u0635 \u0634\u062f\u0647 \u0627\u0633\u062a.",
                    turkish = "Premium etkin. Daha \u00f6nce se\u00e7ti\u011finiz sunucu i\u015faretlendi.",
                ),
            )
        }

        // The order of these branches decides the content. A non-blank search wins over every
        // filter, then come Favorites, Recent, the loading state and the sectioned list, and the
        // error banner is the last resort.
        if (!state.searchQuery.isBlank()) {
            if (state.visibleServers.isEmpty()) {
                SearchEmpty(
                    showAutoSelect = state.canAutoSelect,
                    onAutoSelect = {
                        vm.smartSelect()
                        onServerSelected()
                    },
                )
            } else {
                // Search results are a flat list without section headers. The highlight and
                // index-scroll logic of the sectioned list does not apply here.
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(state.visibleServers) { server ->
                        ServerRow(
                            server = server,
                            onClick = {
                                if (server.isAvailable && !server.requiresPremium && !server.isFairUseLimited) {
                                    vm.selectServer(server)
                                    onServerSelected()
                                } else {
                                    pendingServer.value = server
                                }
                            },
                            onToggleFavorite = { vm.toggleFavorite(server) },
                        )
                    }
                }
            }
        } else if (state.filter == ServerFilter.FAVORITES) {
            // Reads state.favoriteServers rather than visibleServers, and applies the same
            // direct-select rule as the other lists.
            FavoritesSection(
                items = state.favoriteServers,
                onServerClick = { server ->
                    if (server.isAvailable && !server.requiresPremium && !server.isFairUseLimited) {
                        vm.selectServer(server)
                        onServerSelected()
                    } else {
                        pendingServer.value = server
                    }
                },
                onLongClick = { server -> vm.toggleFavorite(server) },
            )
        } else if (state.filter == ServerFilter.RECENT) {
            // Recent entries do not use pendingServer. When the view model says an entry can't be
            // connected, onUpgrade is called with null, because only a RecentConnectionUiModel is
            // at hand here.
            RecentList(
                items = state.recentConnections,
                onClear = vm::clearRecent,
                onServerClick = { recent ->
                    if (vm.canConnect(recent)) onRecentSelected(recent) else onUpgrade(null)
                },
            )
        } else if (state.isLoading && state.visibleServers.isEmpty() &&
            (!state.canAutoSelect || state.filter != ServerFilter.ALL)
        ) {
            // Reached only while loading with nothing visible and no quick connect to offer.
            // Example: with isLoading true, an empty list, canAutoSelect true and filter ALL, this
            // branch is skipped, and the next one shows just the Quick connect row.
            LoadingServers()
        } else if (state.visibleServers.isNotEmpty() ||
            state.canAutoSelect && state.filter == ServerFilter.ALL ||
            vm.accessNotice != null
        ) {
            // Quick connect is offered only on the All filter, and only when auto-select is
            // possible.
            val showQuickConnect = state.canAutoSelect && state.filter == ServerFilter.ALL
            // The PRO hint targets users who can't auto-select. It appears on the unsearched All
            // view without a highlight, when either a preferred server id or a preferred region
            // exists.
            val showUpgradeHint = !state.canAutoSelect && highlightedServerId == null &&
                state.searchQuery.isBlank() && state.filter == ServerFilter.ALL &&
                (state.preferredServerId != null || state.hasPreferredRegion)
            // This id drives both the Quick connect latency and the "Recommended" note. It is null
            // when no section holds a qualifying server, and then neither shows anything.
            val recommendedServerId = firstSelectable(state.sections)
            // The list state survives recompositions of this branch. Leaving the branch, for
            // example by switching to Favorites, discards it, so the list starts again at the top.
            val listState = rememberLazyListState()
            // Number of list items shown above the server sections
            val leadingItems = (if (showQuickConnect) 1 else 0) + if (showUpgradeHint) 2 else 0

            // Re-runs whenever the sections or either leading row changes, so the scroll offset
            // always matches the rows above the sections. The target is the position across all
            // sections, counting one header item per section, plus leadingItems. With quick
            // connect and the upgrade hint both shown, leadingItems is 1 + 2 = 3.
            LaunchedEffect(highlightedServerId, state.sections, showQuickConnect, showUpgradeHint) {
                if (highlightedServerId != null) {
                    // Example: section A with s1 and s2, and section B with s3, flatten to null,
                    // s1, s2, null, s3. Highlighting s3 gives index 4; with leadingItems 1 the
                    // scroll target is item 5. An id found in no section gives -1, and nothing
                    // scrolls.
                    val index = state.sections.flatMap { listOf<String?>(null) + it.servers.map { s -> s.id } }.indexOf(highlightedServerId)
                    if (index >= 0) {
                        listState.animateScrollToItem(index + leadingItems)
                    }
                }
            }
            // Keyed on the counter, so each increment relaunches the effect. The counter is never
            // reset, so coming back to this branch later also scrolls once to the first section
            // header.
            LaunchedEffect(scrollRequest.value) {
                if (scrollRequest.value > 0 && state.visibleServers.isNotEmpty()) {
                    // Jumps without animation just past the leading rows, onto the first section
                    // header. When no servers are visible, the request is ignored.
                    listState.scrollToItem(leadingItems)
                }
            }
            // Also runs when the branch first appears, which puts the list at the top. It is
            // skipped while a highlight is set, so it doesn't undo the highlight scroll above.
            LaunchedEffect(leadingItems) {
                if (highlightedServerId == null) {
                    listState.scrollToItem(0)
                }
            }

            // One click rule shared by all rows of the sectioned list. It is the same test used
            // for search results and favorites.
            val onServerClick: (ServerItemUiModel) -> Unit = { server ->
                if (server.isAvailable && !server.requiresPremium && !server.isFairUseLimited) {
                    vm.selectServer(server)
                    onServerSelected()
                } else {
                    pendingServer.value = server
                }
            }

            LazyColumn(
                state = listState,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The leading rows must be emitted in the same order and number that leadingItems
                // assumes. Adding or removing one here without updating leadingItems shifts every
                // computed scroll index.
                if (showQuickConnect) {
                    item {
                        // Shows the recommended server's latency, looked up again across all
                        // sections. A null result hides the latency text.
                        QuickConnectButton(
                            latencyMs = state.sections.flatMap { it.servers }
                                .firstOrNull { it.id == recommendedServerId }?.latencyMs,
                            onClick = {
                                vm.smartSelect()
                                onServerSelected()
                            },
                        )
                    }
                }
                if (showUpgradeHint) {
                    // Two separate items, which is why showUpgradeHint adds 2 to leadingItems.
                    item { SmallLabel(text = "PRO") }
                    item { InfoText(text = "Upgrade to unlock all servers.", onAction = onOpenPlans) }
                }
                // Each section emits one header item followed by its servers. The null entries in
                // the highlight index reproduce exactly this header-then-servers layout.
                state.sections.forEach { section ->
                    item { SmallLabel(text = section.title) }
                    items(section.servers) { server ->
                        ServerRow(
                            server = server,
                            onClick = { onServerClick(server) },
                            onToggleFavorite = { vm.toggleFavorite(server) },
                            isHighlighted = server.id == highlightedServerId,
                            note = if (server.id == recommendedServerId) "Recommended" else null,
                        )
                    }
                }
            }
        } else {
            // Reached when no other branch applies, for example when not loading and no servers
            // are visible. A message from the view model is translated; without one, a fixed
            // English text is shown. Retry goes to vm.retry.
            val message = state.errorMessage?.let { localizedError(it) } ?: "No matching servers available."
            ErrorBanner(message = message, onRetry = vm::retry)
        }
    }

    // A fair-use-limited pending server opens this dialog.
    val fairUseServer = pendingServer.value?.takeIf { it.isFairUseLimited }
    if (fairUseServer != null) {
        // "Use free servers" clears the pending server, switches to the FREE filter and bumps
        // scrollRequest. Under FREE both leading rows are off, so leadingItems is 0 and the scroll
        // lands on the first section header.
        FairUseDialog(
            onUpgrade = {
                onUpgrade(fairUseServer)
                pendingServer.value = null
            },
            onUseFreeServers = {
                pendingServer.value = null
                vm.setFilter(ServerFilter.FREE)
                scrollRequest.value = scrollRequest.value + 1
            },
            onDismiss = { pendingServer.value = null },
        )
    }

    // Covers servers blocked for other reasons, such as isAvailable being false. The dialog only
    // names the server and closes.
    val unavailableServer = pendingServer.value?.takeIf { !it.requiresPremium && !it.isFairUseLimited }
    if (unavailableServer != null) {
        AlertDialog(
            onDismissRequest = { pendingServer.value = null },
            confirmButton = {
                TextButton(onClick = { pendingServer.value = null }) {
                    Text(text = "OK", color = colorAccent)
                }
            },
            modifier = Modifier.testTag("elteto.servers.unavailable_dialog"),
            title = { Text(text = "Server unavailable", color = colorText) },
            text = { Text(text = unavailableServer.name, color = colorMuted) },
            containerColor = colorSurface,
        )
    }

    // Premium-gated servers: Upgrade clears the pending state, then hands the server to onUpgrade.
    // Cancel and a tap outside only clear it.
    val premiumServer = pendingServer.value?.takeIf { it.requiresPremium }
    if (premiumServer != null) {
        AlertDialog(
            onDismissRequest = { pendingServer.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        pendingServer.value = null
                        onUpgrade(premiumServer)
                    },
                ) {
                    Text(text = "Upgrade", color = colorAccent)
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingServer.value = null }) {
                    Text(text = "Cancel", color = colorMuted)
                }
            },
            title = { Text(text = "Premium server", color = colorText) },
            text = { Text(text = premiumServer.name, color = colorMuted) },
            containerColor = colorSurface,
        )
    }

    // Separate from pendingServer: this prompt is driven by view-model state. It is closed through
    // dismissPremiumPrompt, both before onUpgrade(null) and on Later.
    if (state.showPremiumPrompt) {
        AlertDialog(
            onDismissRequest = vm::dismissPremiumPrompt,
            confirmButton = {
                TextButton(
                    onClick = {
                        vm.dismissPremiumPrompt()
                        onUpgrade(null)
                    },
                ) {
                    Text(text = "Upgrade", color = colorAccent)
                }
            },
            dismissButton = {
                TextButton(onClick = { vm.dismissPremiumPrompt() }) {
                    Text(text = "Later", color = colorMuted)
                }
            },
            title = { Text(text = "Premium", color = colorText) },
            text = { Text(text = "Upgrade to use premium servers.", color = colorMuted) },
            containerColor = colorSurface,
        )
    }
}

// ───── InfoText ─────

@Composable
private fun InfoText(
    text: String,
    onAction: (() -> Unit)? = null,
) {
    // Informational card. The refresh icon appears only when onAction is given, so InfoText(text)
    // alone is passive.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = colorSurfaceRaised,
        border = BorderStroke(1.dp, colorBorder),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = text,
                modifier = Modifier.weight(1f),
                color = colorText,
                style = MaterialTheme.typography.bodyMedium,
            )
            if (onAction != null) {
                IconButton(onClick = onAction) {
                    Icon(imageVector = Icons.Filled.Refresh, contentDescription = null, tint = colorAccent)
                }
            }
        }
    }
}

// ───── ServerCountBadge ─────

@Composable
private fun ServerCountBadge(count: Int, hasLockedServers: Boolean) {
    // Shows "N PRO" in the premium color, for example "2 PRO", with a lock icon in front when any
    // counted server is locked.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = colorSurface,
        border = BorderStroke(1.dp, colorBorder),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (hasLockedServers) {
                Icon(
                    imageVector = Icons.Filled.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = colorPremium,
                )
            }
            Text(
                text = "$count PRO",
                color = colorPremium,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

// ───── QuickConnectButton ─────

@Composable
private fun QuickConnectButton(latencyMs: Int?, onClick: () -> Unit) {
    // The whole card is the tap target, through Surface onClick. The latency label is left out
    // when latencyMs is null.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("elteto.servers.quick_connect"),
        shape = RoundedCornerShape(18.dp),
        color = colorSurfaceRaised,
        border = BorderStroke(1.dp, colorAccent.copy(alpha = 0.28f)),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = "Quick connect", color = colorText, style = MaterialTheme.typography.titleMedium)
            if (latencyMs != null) {
                Text(text = "${latencyMs}ms", color = colorGood, style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}

// ───── RecentEntry ─────

@Composable
private fun RecentEntry(
    entry: RecentConnectionUiModel,
    index: Int,
    onClick: () -> Unit,
) {
    // The test tag uses the entry's position among entries, so the third entry is tagged
    // "elteto.servers.recent_entry.2".
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("elteto.servers.recent_entry." + index),
        shape = RoundedCornerShape(16.dp),
        color = colorSurface,
        border = BorderStroke(1.dp, colorBorder),
    ) {
        Text(
            text = entry.serverName,
            modifier = Modifier.padding(14.dp),
            color = colorText,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

// ───── RecentList ─────

@Composable
private fun RecentList(
    items: List<RecentConnectionUiModel>,
    onClear: () -> Unit,
    onServerClick: (RecentConnectionUiModel) -> Unit,
) {
    // An empty list shows only the empty card, with no Clear button. The early return keeps the
    // LazyColumn out of composition.
    if (items.isEmpty()) {
        EmptyState(
            text = localized(
                english = "No recently used servers",
                arabic = "\u0644\u0627 \u062a\u0648\u062c\u062f \u062e\u0648\u0627\u062f\u0645 \u0645\u0633\u062a\u062e\u062f\u0645\u0629 \u0645\u0624\u062e\u0631\u064b\u0627",
                chinese = "\u6682\u65e0\u6700\u8fd1\u4f7f\u7528\u7684\u8282\u70b9",
                persian = "\u0633\u0631\u0648\u0631 \u0627\u062e\u06cc\u0631\u0627\u064b \u0627\u0633\u062a\u0641\u0627\u062f\u0647\u200c\u0634\u062f\u0647\u200c\u0627\u06cc \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f",
                turkish = "Son kullan\u0131lan sunucu yok",
            ),
            testTag = "elteto.servers.recent_empty",
        )
        return
    }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Clear is the first lazy item. The lazy positions of entries are therefore one higher
        // than the 0-based indices itemsIndexed passes on.
        item {
            TextButton(onClick = onClear) {
                Text(text = "Clear", color = colorMuted)
            }
        }
        itemsIndexed(items) { index, entry ->
            RecentEntry(entry = entry, index = index, onClick = { onServerClick(entry) })
        }
    }
}

// ───── RefreshButton ─────

@Composable
private fun RefreshButton(isRefreshing: Boolean, onRefresh: () -> Unit) {
    // The spinner replaces the icon while refreshing, but onClick stays active, so taps still
    // reach onRefresh during a refresh.
    Surface(
        onClick = onRefresh,
        modifier = Modifier.testTag("elteto.servers.refresh"),
        shape = CircleShape,
        color = colorSurfaceRaised,
        border = BorderStroke(1.dp, colorBorder),
    ) {
        Box(modifier = Modifier.padding(10.dp), contentAlignment = Alignment.Center) {
            if (isRefreshing) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = colorAccent,
                    strokeWidth = 2.dp,
                )
            } else {
                Icon(
                    imageVector = Icons.Filled.Refresh,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = colorAccent,
                )
            }
        }
    }
}

// ───── SearchEmpty ─────

@Composable
private fun SearchEmpty(
    showAutoSelect: Boolean,
    onAutoSelect: () -> Unit,
) {
    // The Auto-select button appears only when showAutoSelect is true. The caller passes
    // canAutoSelect for it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("elteto.servers.search_empty")
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = localized(
                english = "No matching servers",
                arabic = "\u0644\u0627 \u062a\u0648\u062c\u062f \u062e\u0648\u0627\u062f\u0645 \u0645\u0637\u0627\u0628\u0642\u0629",
                chinese = "\u6ca1\u6709\u627e\u5230\u5339\u914d\u7684\u8282\u70b9",
                persian = "\u0633\u0631\u0648\u0631 \u0645\u0637\u0627\u0628\u0642\u06cc \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f",
                turkish = "E\u015fle\u015fen sunucu bulunamad\u0131",
            ),
            color = colorText,
            style = MaterialTheme.typography.titleMedium,
        )
        if (showAutoSelect) {
            TextButton(
                onClick = onAutoSelect,
                modifier = Modifier.testTag("elteto.servers.search_empty_auto_select"),
            ) {
                Text(
                    text = "Auto-select",
                    color = colorAccent,
                )
            }
        }
    }
}

// ───── SearchField ─────

@Composable
private fun SearchField(query: String, onQueryChange: (String) -> Unit, onClear: () -> Unit) {
    // The clear icon appears only for a non-blank query. A whitespace-only query shows none, which
    // matches ServerScreen treating such a query as no search.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("elteto.servers.search"),
        placeholder = { Text(text = "Search", color = colorSubtle) },
        leadingIcon = { Icon(imageVector = Icons.Filled.Search, contentDescription = null, tint = colorSubtle) },
        trailingIcon = if (!query.isBlank()) {
            {
                IconButton(onClick = onClear) {
                    Icon(imageVector = Icons.Filled.Close, contentDescription = null, tint = colorSubtle)
                }
            }
        } else {
            // A null trailingIcon leaves the slot out entirely instead of reserving space for it.
            null
        },
        singleLine = true,
        shape = RoundedCornerShape(16.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = colorText,
            unfocusedTextColor = colorText,
            focusedContainerColor = colorSurfaceRaised,
            unfocusedContainerColor = colorSurfaceRaised,
            focusedBorderColor = colorAccent,
            unfocusedBorderColor = colorBorder,
        ),
    )
}

// ───── SmallLabel ─────

@Composable
private fun SmallLabel(text: String) {
    // Header for list sections and the PRO hint, with a little vertical padding to separate
    // groups.
    Text(
        text = text,
        modifier = Modifier.padding(top = 4.dp, bottom = 2.dp),
        color = colorSubtle,
        style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
    )
}

// ───── FilterChip ─────

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun FilterChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // The requester lives as long as the chip. The effect keyed on selected scrolls the filter bar
    // so that a newly selected chip is visible, including a chip already selected at first
    // composition.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    LaunchedEffect(selected) {
        if (selected) {
            bringIntoViewRequester.bringIntoView()
        }
    }
    Surface(
        onClick = onClick,
        modifier = modifier.bringIntoViewRequester(bringIntoViewRequester),
        shape = RoundedCornerShape(12.dp),
        color = if (selected) colorSurfaceRaised else colorSurface,
        border = BorderStroke(1.dp, if (selected) colorAccent.copy(alpha = 0.5f) else colorBorder),
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            color = if (selected) colorText else colorSubtle,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

// ───── ServerRow ─────

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ServerRow(
    server: ServerItemUiModel,
    onClick: () -> Unit,
    onToggleFavorite: () -> Unit,
    isHighlighted: Boolean = false,
    testTag: String? = null,
    note: String? = null,
) {
    // The requester is tied to server.id, so when a lazy slot is reused for another server, it
    // gets a fresh requester.
    val bringIntoViewRequester = remember(server.id) { BringIntoViewRequester() }
    // Each time the row becomes highlighted, it asks its scrollable parents to bring it into view.
    // This adds to the index-based scroll in ServerScreen.
    LaunchedEffect(isHighlighted) {
        if (isHighlighted) {
            bringIntoViewRequester.bringIntoView()
        }
    }
    // An explicit testTag wins. Otherwise shared and regular servers get different prefixes: id
    // "x" becomes "elteto.servers.node.x", or "elteto.servers.shared_node.x" when shared.
    val tag = testTag ?: if (server.isShared) {
        "elteto.servers.shared_node.${server.id}"
    } else {
        "elteto.servers.node.${server.id}"
    }
    // The highlight tint takes precedence over the current-server background, and all other rows
    // stay transparent.
    val background = if (isHighlighted) {
        colorAccent.copy(alpha = 0.22f)
    } else if (server.isCurrent) {
        colorSurfaceRaised
    } else {
        Color.Transparent
    }
    // Fair-use-limited rows render at 55% opacity but stay clickable, so taps still reach onClick
    // and lead to the fair-use dialog. Only the highlighted row gets a border.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(if (server.isFairUseLimited) 0.55f else 1.0f)
            .bringIntoViewRequester(bringIntoViewRequester)
            .testTag(tag)
            .clickable(onClick = onClick)
            .background(background, RoundedCornerShape(14.dp))
            .then(
                if (isHighlighted) {
                    Modifier.border(1.dp, colorAccent.copy(alpha = 0.72f), RoundedCornerShape(14.dp))
                } else {
                    Modifier
                },
            )
            .padding(horizontal = 10.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Kept in a local so the null checks below smart-cast on one stable value.
        val lockReason = server.lockReason
        Box(
            modifier = Modifier
                .size(30.dp)
                .background(if (lockReason != null) colorSurface else colorSurfaceRaised, RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // Locked rows show a lock in place of the region label. Otherwise the label comes from
            // rememberGlyphFont, called with the country code.
            if (lockReason != null) {
                Icon(
                    imageVector = Icons.Filled.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = colorSubtle,
                )
            } else {
                Text(
                    text = rememberGlyphFont(server.countryCode).label,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(text = server.name, color = colorText, style = MaterialTheme.typography.titleMedium)
            Text(text = server.subtitle, color = colorSubtle, style = MaterialTheme.typography.bodySmall)
            if (note != null) {
                Text(text = note, color = colorHighlight, style = MaterialTheme.typography.labelSmall)
            }
        }
        TierBadge(server)
        val latency = server.latencyMs
        // Order of precedence: the lock label first, then the latency in ms, then the status
        // label. Only "Offline" and "Available" are translated; any other label is shown as it is.
        val statusText = if (lockReason != null) {
            localized(
                english = "LOCK",
                arabic = "\u0645\u0642\u0641\u0644",
                chinese = "\u9501\u5b9a",
                persian = "\u0642\u0641\u0644",
                turkish = "Kilitli",
            )
        } else {
            latency?.let { "${it}ms" } ?: when (val status = server.statusLabel) {
                "Offline" -> localized(
                    english = "Offline",
                    arabic = "\u063a\u064a\u0631 \u0645\u062a\u0635\u0644",
                    chinese = "\u79bb\u7ebf",
                    persian = "\u0622\u0641\u0644\u0627\u06cc\u0646",
                    turkish = "\u00c7evrimd\u0131\u015f\u0131",
                )
                "Available" -> localized(
                    english = "Available",
                    arabic = "\u0645\u062a\u0627\u062d",
                    chinese = "\u53ef\u7528",
                    persian = "\u062f\u0631 \u062f\u0633\u062a\u0631\u0633",
                    turkish = "Kullan\u0131labilir",
                )
                else -> status
            }
        }
        val baseStyle = MaterialTheme.typography.labelMedium
        // Monospace is used only for unlocked rows, so latency digits keep a fixed width from row
        // to row.
        val statusStyle = if (lockReason == null) baseStyle.copy(fontFamily = FontFamily.Monospace) else baseStyle
        // Color rules: locked rows are subtle and a missing latency is muted. Otherwise, under 80
        // ms is good, under 180 ms is a warning and anything else is bad. Example: 79 is good, 80
        // is a warning, 180 is bad.
        Text(
            text = statusText,
            color = if (lockReason != null) {
                colorSubtle
            } else if (latency == null) {
                colorMuted
            } else if (latency < 80) {
                colorGood
            } else if (latency < 180) {
                colorWarning
            } else {
                colorBad
            },
            style = statusStyle,
        )
        // The check mark marks the current server, which also gets the raised background unless it
        // is highlighted.
        if (server.isCurrent) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = colorGood,
            )
        }
        // The star appears only when canFavorite is true. It is a separate click target, so the
        // IconButton consumes the tap and the row's onClick does not also fire.
        if (server.canFavorite) {
            IconButton(
                onClick = onToggleFavorite,
                modifier = Modifier.size(36.dp),
            ) {
                Icon(imageVector = Icons.Filled.Star, contentDescription = null, tint = colorPremium)
            }
        }
    }
}

// ───── ServerScreenWithLocale ─────

@Composable
fun ServerScreenWithLocale(
    dependencies: ServerListDependencies,
    onServerSelected: () -> Unit,
    onUpgrade: (ServerItemUiModel?) -> Unit,
    onOpenPlans: () -> Unit,
    highlightedServerId: String?,
    modifier: Modifier,
    noticeContent: (@Composable (String, () -> Unit, () -> Unit) -> Unit)?,
    onRecentSelected: (RecentConnectionUiModel) -> Unit,
    headerContent: (@Composable () -> Unit)?,
) {
    // Holds "system" until the preference flow emits, so the first frame uses the device language.
    val language = dependencies.preferences.appLanguage.collectAsState(initial = "system")
    val baseConfiguration = LocalConfiguration.current

    // Applies the per-screen app language to the configuration; blank or
    // "system" follows the device.
    val configuration = remember(baseConfiguration, language.value) {
        // Copies the current configuration, so the ambient one is never changed.
        val localized = Configuration(baseConfiguration)
        if (!language.value.isBlank() && language.value != "system") {
            // setLocale also sets the configuration's layout direction from the locale, and the
            // RTL check below reads that. Example: "fa" gives RTL and "tr" gives LTR.
            localized.setLocale(Locale.forLanguageTag(language.value))
        }
        localized
    }
    val layoutDirection = if (configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
        LayoutDirection.Rtl
    } else {
        LayoutDirection.Ltr
    }
    // LocalConfiguration and LocalLayoutDirection are overridden together, so text direction and
    // localized(...) lookups agree. LocalAppLocale is never null inside this provider.
    CompositionLocalProvider(
        LocalConfiguration provides configuration,
        LocalLayoutDirection provides layoutDirection,
        LocalAppLocale provides configuration.locales[0],
    ) {
        ServerScreen(
            dependencies = dependencies,
            onServerSelected = onServerSelected,
            onUpgrade = onUpgrade,
            onOpenPlans = onOpenPlans,
            highlightedServerId = highlightedServerId,
            modifier = modifier,
            noticeContent = noticeContent,
            onRecentSelected = onRecentSelected,
            headerContent = headerContent,
        )
    }
}

// ───── EmptyState ─────

@Composable
private fun EmptyState(text: String, testTag: String) {
    // Muted message card; the caller supplies the test tag so empty favorites and empty recents
    // can be told apart.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag(testTag),
        shape = RoundedCornerShape(18.dp),
        color = colorSurface,
        border = BorderStroke(1.dp, colorBorder),
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(18.dp),
            color = colorMuted,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

// ───── TierBadge ─────

@Composable
private fun TierBadge(server: ServerItemUiModel) {
    // A tier of 0 or below, negatives included, counts as free. That is the same split
    // premiumCount uses (tier > 0) and firstSelectable uses (tier <= 0).
    val isFree = server.tier <= 0
    val color = if (isFree) colorGood else colorPremium
    val label = if (isFree) "FREE" else "PRO"
    Text(
        text = label,
        modifier = Modifier
            .background(color.copy(alpha = 0.14f), RoundedCornerShape(8.dp))
            .padding(horizontal = 8.dp, vertical = 4.dp),
        color = color,
        style = MaterialTheme.typography.labelSmall,
    )
}

// ───── localizeCopy: resolve multi-language copy to current locale ─────

/**
 * Resolves a [AccountOwner] (multi-language struct) to a single String
 * matching the current locale.
 */
@Composable
fun localizeCopy(copy: AccountOwner): String {
    // Delegates to localized, so the same rules apply: only the language code is compared, and any
    // unlisted language gets copy.english.
    return localized(
        english = copy.english,
        arabic = copy.arabic,
        chinese = copy.chinese,
        persian = copy.persian,
        turkish = copy.turkish,
    )
}

/**
 * Translates a known Chinese server-list message into the current language.
 * Chinese and unknown strings pass through unchanged.
 */
@Composable
private fun localizedError(raw: String): String {
    // Picks the language the same way localized does, from LocalAppLocale first, then the device
    // locale.
    val appLocale = LocalAppLocale.current
    val language = (appLocale ?: LocalConfiguration.current.locales[0]).language
    // english, arabic, persian, turkish
    val translations: List<String> = when (raw) {
        "\u6682\u65e0\u53ef\u7528\u670d\u52a1\u5668\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002" -> listOf(
            "No servers are available right now. Please try again later.",
            "\u0644\u0627 \u062a\u0648\u062c\u062f \u062e\u0648\u0627\u062f\u0645 \u0645\u062a\u0627\u062d\u0629 \u062d\u0627\u0644\u064a\u064b\u0627. \u064a\u0631\u062c\u0649 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0644\u0627\u062d\u0642\u064b\u0627.",
            "\u062f\u0631 \u062d\u0627\u0644 \u062d\u0627\u0636\u0631 \u0633\u0631\u0648\u0631\u06cc \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a. \u0644\u0637\u0641\u0627\u064b \u0628\u0639\u062f\u0627\u064b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
            "\u015eu anda kullan\u0131labilir sunucu yok. L\u00fctfen daha sonra tekrar deneyin.",
        )
        "\u6682\u65e0\u53ef\u7528\u7ebf\u8def" -> listOf(
            "No servers available right now",
            "\u0644\u0627 \u062a\u0648\u062c\u062f \u062e\u0648\u0627\u062f\u0645 \u0645\u062a\u0627\u062d\u0629 \u062d\u0627\u0644\u064a\u064b\u0627",
            "\u062f\u0631 \u062d\u0627\u0644 \u062d\u0627\u0636\u0631 \u0633\u0631\u0648\u0631\u06cc \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a",
            "\u015eu anda kullan\u0131labilir sunucu yok",
        )
        "\u65e0\u6cd5\u52a0\u8f7d\u670d\u52a1\u5668\u5217\u8868\u3002\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5\u3002" -> listOf(
            "Couldn't load the server list. Check your network and retry.",
            "\u062a\u0639\u0630\u0631 \u062a\u062d\u0645\u064a\u0644 \u0642\u0627\u0626\u0645\u0629 \u0627\u0644\u062e\u0648\u0627\u062f\u0645. \u062a\u062d\u0642\u0642 \u0645\u0646 \u0627\u0644\u0634\u0628\u0643\u0629 \u0648\u0623\u0639\u062f \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629.",
            "\u0628\u0627\u0631\u06af\u06cc\u0631\u06cc \u0641\u0647\u0631\u0633\u062a \u0633\u0631\u0648\u0631\u0647\u0627 \u0645\u0645\u06a9\u0646 \u0646\u0634\u062f. \u0634\u0628\u06a9\u0647 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
            "Sunucu listesi y\u00fcklenemedi. A\u011f\u0131n\u0131z\u0131 kontrol edip yeniden deneyin.",
        )
        "\u7ebf\u8def\u66f4\u65b0\u5931\u8d25\uff0c\u663e\u793a\u7684\u662f\u4e0a\u6b21\u7684\u5217\u8868" -> listOf(
            "Couldn't refresh servers. Showing your last list.",
            "\u062a\u0639\u0630\u0631 \u062a\u062d\u062f\u064a\u062b \u0627\u0644\u062e\u0648\u0627\u062f\u0645. \u064a\u062a\u0645 \u0639\u0631\u0636 \u0622\u062e\u0631 \u0642\u0627\u0626\u0645\u0629 \u0644\u062f\u064a\u0643.",
            "\u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0633\u0631\u0648\u0631\u0647\u0627 \u0645\u0645\u06a9\u0646 \u0646\u0634\u062f. \u0622\u062e\u0631\u06cc\u0646 \u0641\u0647\u0631\u0633\u062a \u0634\u0645\u0627 \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0645\u06cc\u200c\u0634\u0648\u062f.",
            "Sunucular yenilenemedi. Son listeniz g\u00f6steriliyor.",
        )
        "\u670d\u52a1\u5668\u5217\u8868\u5df2\u66f4\u65b0\u3002" -> listOf(
            "Server list updated.",
            "\u062a\u0645 \u062a\u062d\u062f\u064a\u062b \u0642\u0627\u0626\u0645\u0629 \u0627\u0644\u062e\u0648\u0627\u062f\u0645.",
            "\u0641\u0647\u0631\u0633\u062a \u0633\u0631\u0648\u0631\u0647\u0627 \u0628\u0647\u200c\u0631\u0648\u0632 \u0634\u062f.",
            "Sunucu listesi g\u00fcncellendi.",
        )
        "\u8be5\u5730\u533a\u6682\u65e0\u53ef\u7528\u514d\u8d39\u8282\u70b9" -> listOf(
            "No free servers available in this region",
            "\u0644\u0627 \u062a\u0648\u062c\u062f \u062e\u0648\u0627\u062f\u0645 \u0645\u062c\u0627\u0646\u064a\u0629 \u0645\u062a\u0627\u062d\u0629 \u0641\u064a \u0647\u0630\u0647 \u0627\u0644\u0645\u0646\u0637\u0642\u0629",
            "\u062f\u0631 \u0627\u06cc\u0646 \u0645\u0646\u0637\u0642\u0647 \u0633\u0631\u0648\u0631 \u0631\u0627\u06cc\u06af\u0627\u0646 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a",
            "Bu b\u00f6lgede kullan\u0131labilir \u00fccretsiz sunucu yok",
        )
        "\u8282\u70b9\u5df2\u4e0b\u7ebf" -> listOf(
            "Server Offline",
            "\u0627\u0644\u062e\u0627\u062f\u0645 \u063a\u064a\u0631 \u0645\u062a\u0635\u0644",
            "\u0633\u0631\u0648\u0631 \u0622\u0641\u0644\u0627\u06cc\u0646 \u0627\u0633\u062a",
            "Sunucu \u00e7evrimd\u0131\u015f\u0131",
        )
        else -> return raw
    }
    // Chinese gets the raw message; other languages index into the list. Example: a known message
    // under "tr" returns translations[3], and under "de" returns translations[0]. Unknown messages
    // have already returned unchanged above.
    return when (language) {
        "ar" -> translations[1]
        "zh" -> raw
        "fa" -> translations[2]
        "tr" -> translations[3]
        else -> translations[0]
    }
}

// ───── firstSelectable ─────

/** Id of the first free, available, unlocked and non-shared server across all sections. */
fun firstSelectable(sections: List<ServerSection>): String? {
    // The sequence stops at the first match, in section order. The result is null for empty
    // sections or when nothing qualifies. Example: a shared free server, a paid one and then a
    // free available unlocked one give the third one's id.
    return sections.asSequence()
        .flatMap { it.servers }
        .firstOrNull { server ->
            !server.isShared && server.tier <= 0 && server.isAvailable && server.lockReason == null
        }?.id
}
