/*
 * Click handler for a recent-connection row that hands the row to the view model along with the
 * connect callback and an upgrade callback that opens the upgrade flow with the server's id.
 */
package com.elteto.feature.servers

private class RecentConnectionClick(
    private val viewModel: ServerListViewModel,
    private val row: RecentConnectionUiModel,
    private val onRecentConnect: (String) -> Unit,
    private val onOpenUpgrade: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        viewModel.onRecentConnectionClicked(
            row,
            onRecentConnect,
            { server: ServerItemUiModel -> onOpenUpgrade(server.id) },
        )
    }
}
