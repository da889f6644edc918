/*
 * Acts on the store's single expiry handoff file, and only on a record whose source key matches
 * the one given at construction. It is a no-argument callable, so callers run it with invoke().
 */
package app.storage

import app.model.BoostExpiryDeliveryState
import java.io.IOException

/**
 * Mode 0 deletes the expiry handoff record for [sourceKey]; any other mode
 * marks that record's card as presented.
 */
internal class ExpiryHandoffTask(
    private val store: FileStateStore,
    private val sourceKey: String,
    private val mode: Int,
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                // A missing record means there is nothing to acknowledge, so mode 0 returns
                // quietly.
                val current = store.readHandoff() ?: return
                // A record from another source is left untouched.
                if (current.sourceKey != sourceKey) return
                // A failed delete becomes an IOException, so the caller sees that the
                // acknowledgement did not happen.
                if (!store.handoffFile.delete()) {
                    throw IOException("Unable to acknowledge expiry handoff record.")
                }
            }

            else -> {
                // Unlike mode 0, marking a card needs an existing record.
                val current = store.readHandoff()
                    ?: throw IOException("Missing expiry handoff record.")
                if (current.sourceKey != sourceKey) {
                    throw IllegalStateException("Expiry handoff source changed.")
                }
                // An already presented card skips the rewrite, so repeated calls change nothing.
                if (current.state.cardPresented) return
                store.handoffFile.writeTextAtomically(
                    store.json.encodeToString(
                        BoostExpiryHandoff.serializer(),
                        BoostExpiryHandoff(
                            sourceKey = current.sourceKey,
                            state = BoostExpiryDeliveryState.withCardPresented(
                                current.state,
                                presented = true,
                            ),
                        ),
                    ),
                )
            }
        }
    }
}
