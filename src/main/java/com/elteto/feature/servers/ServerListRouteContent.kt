/*
 * Entry point for the server list screen. It passes its arguments straight on to
 * LocalizedServerListContent under other names: onServerSelected becomes onAutoSelect,
 * onQuickConnect becomes onNavigate, networkNoticeContent becomes networkFailureBanner and
 * onRecentConnect becomes onSelectServer.
 */
package com.elteto.feature.servers

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun ServerListRoute(
    dependencies: ServerListDependencies,
    onServerSelected: () -> Unit,
    onOpenUpgrade: (String?) -> Unit,
    onQuickConnect: () -> Unit,
    highlightServerId: String?,
    modifier: Modifier,
    networkNoticeContent: (@Composable (String, () -> Unit, () -> Unit) -> Unit)?,
    onRecentConnect: (String) -> Unit,
) {
    LocalizedServerListContent(
        dependencies = dependencies,
        onAutoSelect = onServerSelected,
        onOpenUpgrade = onOpenUpgrade,
        onNavigate = onQuickConnect,
        highlightServerId = highlightServerId,
        modifier = modifier,
        networkFailureBanner = networkNoticeContent,
        onSelectServer = onRecentConnect,
    )
}
