/*
 * Handles a tap on a server row. A row that is not selectable and has a lock reason is stored in
 * selectedState. Every other row goes to viewModel.selectServer with onClick. Both mode branches
 * act the same way.
 */
package app.servers

import u0.V_2

class ServerItemClickHandler(
    private val mode: Int,
    private val viewModel: ServerListViewModel,
    private val onClick: Function0<Unit>,
    private val selectedState: V_2<ServerItemUiModel?>,
) : (ServerItemUiModel) -> Unit {
    override fun invoke(server: ServerItemUiModel) {
        when (mode) {
            0 -> {
                // A row that is not selectable but has no lock reason still reaches selectServer.
                if (!server.isSelectable && server.lockReason != null) {
                    selectedState.setValue(server)
                } else {
                    viewModel.selectServer(server, onClick)
                }
            }

            else -> {
                if (!server.isSelectable && server.lockReason != null) {
                    selectedState.setValue(server)
                } else {
                    viewModel.selectServer(server, onClick)
                }
            }
        }
    }
}
