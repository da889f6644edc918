/*
 * Shows the server list screen under an app-chosen language, with the screen's events routed to a
 * screen model. ServerListRoute reads the language preference and copies the current Configuration
 * with that locale. It then provides the configuration, layout direction and locale to the
 * subtree. ServerListRouteContent creates the model, collects its state and ordering, and binds
 * each screen callback to a model method. Many callbacks also report the current query through
 * onSearchChanged. ProvideServerTextLocale lets other callers set the same locale local without
 * changing the configuration.
 */
package com.elteto.feature.servers

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import java.util.Locale

private const val FAIR_USE_LOCKED_ALPHA = 0.55f

/**
 * Each literal is ARGB, so the leading 0xFF byte makes every color here fully opaque; internal
 * colors are visible across the module, private ones only in this file.
 */
private val BgPrimary = Color(0xFF0B1120)
internal val BgCard = Color(0xFF141C2E)
internal val BgCardHover = Color(0xFF1A2540)
internal val Border = Color(0xFF1E2B45)
internal val TextPrimary = Color(0xFFF0F4F8)
internal val TextSecondary = Color(0xFF94A3B8)
internal val TextMuted = Color(0xFF64748B)
internal val Accent = Color(0xFF6366F1)
internal val AccentSecondary = Color(0xFF8B5CF6)
internal val Connected = Color(0xFF22C55E)
internal val Warning = Color(0xFFF59E0B)
private val Danger = Color(0xFFEF4444)
private val ProtoVless = Color(0xFFF59E0B)

/**
 * The default is null, so any read outside ProvideServerTextLocale or ServerListRoute yields null
 * rather than a device locale.
 */
private val LocalServerLocale: ProvidableCompositionLocal<Locale?> = compositionLocalOf { null }

@Composable
public fun ProvideServerTextLocale(
    locale: Locale,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(LocalServerLocale provides locale, content)
}

@Composable
public fun ServerListRoute(
    dependencies: ServerListDependencies,
    onServerSelected: () -> Unit,
    onSearchChanged: (String) -> Unit = {},
    onBack: () -> Unit = {},
    highlightedId: String? = null,
    modifier: Modifier = Modifier,
    serverRow: @Composable ((String, () -> Unit, () -> Unit) -> Unit)? = null,
    onServerFocused: (String) -> Unit = {},
) {
    // Starting at "system" means the first composition uses the unmodified device configuration
    // until the store emits a stored language.
    val language: State<String> = dependencies.appPreferencesStore.appLanguage.collectAsState(initial = "system")
    val baseConfiguration = LocalConfiguration.current
    val selectedLanguage = language.value
    // Overrides the locale unless the app follows the system language.
    val localizedConfiguration = remember(baseConfiguration, selectedLanguage) {
        // The copy constructor leaves the shared LocalConfiguration object untouched, and the
        // remember keys rebuild the copy whenever the device configuration or the chosen language
        // changes.
        Configuration(baseConfiguration).also { configuration ->
            if (language.value.isNotBlank() && language.value != "system") {
                // With a tag such as "ar", setLocale also sets the copy's layout direction to RTL,
                // which the check below then turns into a Compose direction.
                configuration.setLocale(Locale.forLanguageTag(language.value))
            }
        }
    }
    // Only the platform RTL constant maps to Rtl; LTR and any other value fall through to Ltr.
    val layoutDirection = if (localizedConfiguration.layoutDirection == android.util.LayoutDirection.RTL) {
        LayoutDirection.Rtl
    } else {
        LayoutDirection.Ltr
    }
    CompositionLocalProvider(
        LocalConfiguration provides localizedConfiguration,
        LocalLayoutDirection provides layoutDirection,
        LocalServerLocale provides localizedConfiguration.locales[0],
    ) {
        ServerListRouteContent(
            dependencies = dependencies,
            onServerSelected = onServerSelected,
            onSearchChanged = onSearchChanged,
            onBack = onBack,
            highlightedId = highlightedId,
            modifier = modifier,
            serverRow = serverRow,
            onServerFocused = onServerFocused,
        )
    }
}

@Composable
private fun ServerListRouteContent(
    dependencies: ServerListDependencies,
    onServerSelected: () -> Unit,
    onSearchChanged: (String) -> Unit,
    onBack: () -> Unit,
    highlightedId: String?,
    modifier: Modifier,
    serverRow: @Composable ((String, () -> Unit, () -> Unit) -> Unit)?,
    onServerFocused: (String) -> Unit,
) {
    // A new model is created only when a different dependencies instance arrives; plain remember
    // keeps it across recompositions but not across a destroyed composition.
    val screenModel = remember(dependencies) { ServerListScreenModel(dependencies) }
    val state by screenModel.state.collectAsState()
    val serverOrdering by screenModel.serverOrdering.collectAsState()
    // Held here rather than in the model; the screen gets it and clears it back to null through
    // onClearPendingAction.
    var pendingAction by remember { mutableStateOf<ServerRowAction?>(null) }
    // Each lambda calls the model first and then reads state.query at call time. Only add, import,
    // connect and edit go on to call onServerSelected. Rename, delete and health retry just report
    // the query and stay on this screen.
    ServerListScreen(
        state = state,
        onSearchChanged = { screenModel.onSearchChanged(it); onSearchChanged(it) },
        onBack = onBack,
        onProtocolFilterSelected = screenModel::selectProtocol,
        onSelectStoredServers = screenModel::selectStoredServers,
        onSelectSubscriptions = screenModel::selectSubscriptions,
        onToggleSubscription = screenModel::toggleSubscription,
        onSetServerOrdering = screenModel::setServerOrdering,
        onAddServer = { screenModel.addServer(); onSearchChanged(state.query); onServerSelected() },
        onAddSubscription = { screenModel.addSubscription(); onSearchChanged(state.query); onServerSelected() },
        onImportProxyKeys = { screenModel.importProxyKeys(it); onSearchChanged(state.query); onServerSelected() },
        onConnect = { screenModel.selectServer(it); onSearchChanged(state.query); onServerSelected() },
        onEdit = { screenModel.selectServer(it); onSearchChanged(state.query); onServerSelected() },
        onRename = { id, name -> screenModel.renameServer(id, name); onSearchChanged(state.query) },
        onConfirmRename = screenModel::confirmRenameServer,
        onCancelRename = screenModel::cancelRenameServer,
        onDelete = { screenModel.deleteServer(it); onSearchChanged(state.query) },
        onShareConfig = screenModel::shareServerConfig,
        onShareQr = screenModel::shareServerQr,
        onShareUri = screenModel::shareServerUri,
        onCancelShare = screenModel::cancelShareServer,
        onConfirmSharePassword = screenModel::confirmShareWithPassword,
        onCancelSharePassword = screenModel::cancelShareWithPassword,
        onShareSubscription = screenModel::shareSubscription,
        onConfirmShareSubscriptionPassword = screenModel::confirmShareSubscriptionWithPassword,
        onCancelShareSubscription = screenModel::cancelShareSubscription,
        onCancelShareSharedConfig = screenModel::cancelShareConfig,
        onRetryHealth = { screenModel.checkServerHealth(it); onSearchChanged(state.query) },
        onClearHealthAlert = screenModel::clearHealthAlert,
        onPickAutomationSubscription = screenModel::pickAutomationServer,
        onAcceptServerIntroMessage = screenModel::acceptServerIntroMessage,
        highlightedId = highlightedId,
        modifier = modifier,
        serverRow = serverRow,
        onServerFocused = onServerFocused,
        pendingAction = pendingAction,
        onClearPendingAction = { pendingAction = null },
    )
}
