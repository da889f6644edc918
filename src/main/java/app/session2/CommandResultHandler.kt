package app.session2

import app.vpn.Command

/**
 * Mode 0 sends a command to the channel, closing the channel when the send fails,
 * and returns whether it was accepted. Any other mode handles completion: resets
 * the debouncer, closes the channel and writes whether no review is held.
 */
internal class CommandResultHandler(
    private val owner: ScopedConnectionHolder,
    private val mode: Int,
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (mode) {
            0 -> {
                val command = p1 as Command
                // trySend never suspends. On failure the channel is closed so every later send
                // fails too, and false is returned.
                val sendFailed = owner.channel.trySend(command).isFailure
                val accepted = !sendFailed
                if (sendFailed) {
                    owner.channel.close(null)
                }
                return accepted
            }
            else -> {
                owner.debouncer.reset()
                owner.channel.close(null)
                val reviewMissing = owner.accountReview == null
                // Writes true exactly when accountReview is null.
                owner.prefs.write(reviewMissing)
                return Unit
            }
        }
    }
}
