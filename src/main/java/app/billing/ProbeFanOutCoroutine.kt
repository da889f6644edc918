/*
 * Starts count probe attempts at once on the repository's IO dispatcher and waits for all of them.
 */
package app.billing

import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

suspend fun probeFanOut(
    scope: CoroutineScope,
    serverRepository: SpeedTestRepository,
    count: Int,
    runProbe: suspend (Int, Long, AtomicLong) -> Unit,
    port: Long,
    serverId: AtomicLong,
): List<Unit> =
    (0 until count).map { index ->
        scope.async(serverRepository.dispatchers.io) {
            // The index becomes the Int argument, and every attempt shares the same Long and
            // AtomicLong.
            probeAttempt(runProbe, index, port, serverId)
        }
    }.awaitAll()
