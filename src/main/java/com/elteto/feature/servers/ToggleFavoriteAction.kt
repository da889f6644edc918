/*
 * Toggles a server's favorite status in the view model, using its id.
 */
package com.elteto.feature.servers

private class ToggleFavoriteAction(
    private val viewModel: ServerListViewModel
) : (ServerItemUiModel) -> Unit {
    override fun invoke(it: ServerItemUiModel) {
        viewModel.toggleFavorite(it.id)
    }
}
