/*
 * Builds the body of the server list: optional auto-select and quick-connect rows, a fixed
 * all-locations header, then one item for each section in the current state.
 */
package app.servers

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import app.session2.ConnectionScreenContent
import app.session2.ScreenLambda
import u0.V_2

class ServerListContent(
    private val showAuto: Boolean,
    private val showQuickConnect: Boolean,
    private val viewModel: ServerListViewModel,
    private val onAutoSelect: Function0<Unit>,
    private val stateFlow: V_2<ServerListUiState>,
    private val onQuickConnect: Function0<Unit>,
    private val searchQuery: String,
    private val countryFilter: String,
    private val itemClickHandler: (ServerItemUiModel) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(LazyColumn: LazyListScope) {
        if (showAuto) {
            // Compose requires every lazy item key to be unique, so these fixed keys must never
            // match a section key.
            LazyColumn.item(key = "auto_select") {
                ScreenLambda(viewModel, onAutoSelect, stateFlow)
            }
        }

        if (showQuickConnect) {
            LazyColumn.item(key = "quick_connect_header", content = StyleTokens.tokenB)
            LazyColumn.item(key = "quick_connect_card") {
                ConnectionScreenContent(onQuickConnect, stateFlow)
            }
        }

        LazyColumn.item(key = "all_locations_header", content = StyleTokens.tokenC)

        // The sections are read once for each call, so the list shows the state value that is
        // current when this block runs.
        val sections = stateFlow.value.sections

        // Each section is keyed by its key, so two sections with the same key would make the list
        // throw.
        LazyColumn.items(sections, key = { section -> section.key }) { section ->
            ServerListItems(section, searchQuery, countryFilter, itemClickHandler, viewModel)
        }
    }
}
