package com.elteto.core.network

import com.elteto.core.model.AutoSelectPlan
import com.elteto.core.model.AutoSelectProbe
import com.elteto.core.model.SharedNodeFailureStage
import com.elteto.core.storage.IndependentNodeObservation
import java.net.InetAddress
import java.net.Socket
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Auto Select's pre-probe of one candidate on the device: a TCP connect and a TLS handshake to the
 * candidate's probe endpoint, with the host resolved off the main thread. A candidate of the
 * independent pool ([autoSelectPlan]) that fails it is reported through
 * [onIndependentNodeObservation], unless the principal it was probed for has changed meanwhile.
 */
class AndroidAutoSelectProbe(
    private val autoSelectPlan: () -> AutoSelectPlan?,
    private val principalKeyProvider: () -> String?,
    private val onIndependentNodeObservation: (IndependentNodeObservation) -> Unit,
) {
    private val transport = AutoSelectTcpTlsTransport(
        resolve = { host -> withContext(Dispatchers.IO) { InetAddress.getAllByName(host).toList() } },
        socketFactory = ::Socket,
        tlsFactory = AutoSelectTcpTlsTransport::defaultTlsFactory,
    )

    /** True when the endpoint answered TCP and TLS within [timeoutMillis]. */
    suspend fun probe(target: AutoSelectProbe, timeoutMillis: Long): Boolean {
        val principal = principalKeyProvider()
        val reachable = transport.probe(target, timeoutMillis)
        val nodeId = autoSelectPlan()?.takeIf { it.pool == "independent" }?.candidates?.firstOrNull { it.probe == target }?.nodeId
        if (!reachable && nodeId != null && principal != null && principalKeyProvider() == principal) {
            onIndependentNodeObservation(
                IndependentNodeObservation(
                    eventId = UUID.randomUUID().toString(),
                    nodeId = nodeId,
                    deviceId = null,
                    failureStage = SharedNodeFailureStage.TCP_TIMEOUT.wireValue,
                    phase = "initial_connect",
                    occurredAtMillis = System.currentTimeMillis(),
                ),
            )
        }
        return reachable
    }
}
