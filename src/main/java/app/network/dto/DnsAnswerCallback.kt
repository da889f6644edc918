/*
 * Adapts DnsResolver's callback to a suspended coroutine: an answer resumes it with the addresses,
 * and an error resumes it with the DnsException.
 */
package app.network.dto

import android.net.DnsResolver
import java.net.InetAddress
import kotlinx.coroutines.CancellableContinuation

class DnsAnswerCallback(
    private val continuation: CancellableContinuation<List<InetAddress>>,
) : DnsResolver.Callback<List<InetAddress>> {

    override fun onAnswer(answer: List<InetAddress>, rcode: Int) {
        // Skips resuming once the coroutine is cancelled or already resumed.
        if (continuation.isActive) {
            // A non-zero DNS response code yields no addresses
            val payload = if (rcode == 0) answer else emptyList()
            continuation.resumeWith(Result.success(payload))
        }
    }

    override fun onError(error: DnsResolver.DnsException) {
        if (continuation.isActive) {
            continuation.resumeWith(Result.failure(error))
        }
    }
}
