/*
 * Passes a UiStateSelector over uiState to X6.Y_2.h, then calls g with a StateCollector2.
 */
package app.session2

suspend fun stateCollector3(viewModel: VpnViewModel) {
    X6.Y_2.h(UiStateSelector(viewModel.uiState, 1)).g(StateCollector2(viewModel, 1))
}
