package app.session2

import kotlinx.coroutines.launch

internal class ObserveStateCoroutine(
    private val vm: TunnelController
) {
    suspend fun run() {
        val repository = vm.appContext.repository ?: return
        val networkNotice = vm.uiState.value.networkNotice
        // The follow-up is only launched while the current notice code is "T1".
        if (networkNotice?.code == "T1") {
            // run returns without waiting; the delayed refresh runs separately on vm.scope.
            vm.scope.launch {
                vm.delayedRefreshAfterIdle(repository)
            }
        }
    }
}
