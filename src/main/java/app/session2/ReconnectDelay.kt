package app.session2

/**
 * Coroutine body that hands the delay for one reconnect attempt to [TunnelController].
 */
internal class ReconnectDelay(
    private val manager: TunnelController,
    private val delayMs: Long,
) {
    suspend fun run() {
        // The controller waits delayMs itself, so cancellation interrupts it there.
        manager.shutdownTunnel(delayMs)
    }
}
