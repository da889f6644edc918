/*
 * Wraps one QuotaCache.awaitStatus call, binding the sender, key and delay given at construction.
 */
package app.session2

class DelayedSendJob(
    private val sender: QuotaCache,
    private val key: String,
    private val delayMillis: Long
) {
    suspend fun run() =
        QuotaCache.awaitStatus(
            sender = sender,
            key = key,
            delayMillis = delayMillis
        )
}
