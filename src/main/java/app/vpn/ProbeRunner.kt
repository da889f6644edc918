/*
 * Runs one controller probe inside the controller's serialized command runner. It resets the state
 * to Probing, waits for the native controller, records its id, optionally delays, and then selects
 * the proxy tag. A successful selection bumps the probe-ready counter. An unreachable controller
 * moves the state to Error, while a failed selection is only logged.
 */
package app.vpn

import kotlinx.coroutines.delay

class ProbeRunner(
    private val delayMillis: Long,
    private val tag: String?,
    private val manager: DefaultVpnController,
) {
    suspend fun run() {
        // The probe itself runs serialized with the controller's other commands.
        manager.commandRunner.runSerialized {
            manager.stateMutator.mutate { NodeState.Probing(startedAtEpochMillis = System.currentTimeMillis()).restart() }
            manager.nativeBridge.awaitController()
                .onSuccess {
                    // The update applies only if the state is still Probing, so any other state
                    // set in the meantime is kept.
                    manager.stateMutator.mutate { current ->
                        (current as? NodeState.Probing)?.copy(
                            backendId = it,
                            restartAttempt = 0,
                            lastStableAtEpochMillis = System.currentTimeMillis(),
                        ) ?: current
                    }
                    manager.logUserNoise("Controller is ready for probe")
                    delayMillis.takeIf { it > 0L }?.let { delay(it) }
                    manager.controllerClient.setSelectedProxy(tag.orEmpty())
                        .onSuccess {
                            // Masking with Long.MAX_VALUE makes the counter wrap to 0 instead of
                            // going negative after Long.MAX_VALUE.
                            manager.probeReadyMutator.mutate { current -> (current + 1L) and Long.MAX_VALUE }
                            // A blank tag is logged under the PROXY_TAG name.
                            manager.logUserNoise("Probe selected ${tag.orEmpty().ifBlank { SingboxConfigBuilder.PROXY_TAG }}", "probe-selected")
                        }
                        .onFailure { manager.logAlpha("Probe selection failed", it) }
                }
                .onFailure {
                    manager.logUserNoise("Probe controller is unavailable", it, warn = true)
                    manager.stateMutator.mutate { NodeState.Error("Controller is unavailable.").restart() }
                }
        }
    }
}
