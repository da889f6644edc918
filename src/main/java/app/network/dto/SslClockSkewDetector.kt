/*
 * Reports whether a failure is an SSL error tied to clock skew. An SSLException in the cause chain
 * counts when the chain also holds a certificate-expired or not-yet-valid error, or when a known
 * server clock offset exceeds ten minutes in either direction.
 */
package app.network.dto

import java.security.cert.CertificateExpiredException
import java.security.cert.CertificateNotYetValidException
import javax.net.ssl.SSLException

object SslClockSkewDetector {
    /**
     * Volatile makes a value written on one thread visible to callers on other threads. Null means
     * no offset is known.
     */
    @Volatile
    var serverClockOffsetMs: Long? = null
    fun isClockSkewFailure(failure: Throwable): Boolean {
        val serverClockOffsetMs = SslClockSkewDetector.serverClockOffsetMs
        // The failure itself and up to seven of its causes
        val throwableList = generateSequence(failure) { it.cause }.take(8).toList()
        var certExpOrNotYetValid = false
        if (throwableList.isNotEmpty()) {
            for (throwable in throwableList) {
                if (throwable is SSLException) {
                    if (throwableList.isNotEmpty()) {
                        for (cause: kotlin.Throwable in throwableList) {
                            if (cause is CertificateExpiredException || cause is CertificateNotYetValidException) {
                                certExpOrNotYetValid = true
                                break
                            }
                        }
                        if (certExpOrNotYetValid) {
                            return true
                        }
                    }
                    if (serverClockOffsetMs != null) {
                        // Ten minutes
                        val maxSkewMs = 600000L
                        // An offset of -700000 gives true, while exactly 600000 gives false
                        // because the comparison is strict.
                        return kotlin.math.abs(serverClockOffsetMs) > maxSkewMs
                    }
                    return false
                }
            }
        }
        return false
    }
}
