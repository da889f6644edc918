/*
 * Draws one country section of a lazy list as a CountryCard, using the section at the given index
 * of items for its title, servers and reliability texts. Server taps go to selectServer and pings
 * go to the view model. The highlight and automation node ids are passed unchanged to every card.
 */
package com.elteto.feature.servers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

internal class ServerSectionContent(
    private val items: List<ServerSectionUiModel>,
    private val ordinaryAutomationNodeId: String?,
    private val highlightServerId: String?,
    private val selectServer: (String) -> Unit,
    private val viewModel: ServerListViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val section = items[index]
        // The ping lambda is remembered per view model, so one instance is kept across
        // recompositions. takeIf gives null when no server is shared, and the card then gets a
        // plain Modifier.
        CountryCard(
            title = section.title,
            servers = section.servers,
            onSelect = selectServer,
            automationNodeId = ordinaryAutomationNodeId,
            highlightServerId = highlightServerId,
            reliabilityTitle = section.reliabilityTitle,
            reliabilityMessage = section.reliabilityMessage,
            onPing = remember(viewModel) { { server: ServerItemUiModel -> viewModel.pingServer(server) } },
            // Sections holding shared servers get a test tag
            modifier = Modifier.testTag("elteto.servers.shared_section")
                .takeIf { section.servers.any { it.isShared } }
                ?: Modifier,
        )
    }
}
