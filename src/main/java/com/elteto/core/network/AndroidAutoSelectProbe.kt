package com.elteto.core.network

import com.elteto.core.model.AutoSelectProbe
import java.net.InetAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Auto Select's pre-probe of one candidate on the device: a TCP connect and a TLS handshake to the
 * candidate's probe endpoint, with the host resolved off the main thread.
 */
class AndroidAutoSelectProbe {
    private val transport = AutoSelectTcpTlsTransport(
        resolve = { host -> withContext(Dispatchers.IO) { InetAddress.getAllByName(host).toList() } },
        socketFactory = ::Socket,
        tlsFactory = AutoSelectTcpTlsTransport::defaultTlsFactory,
    )

    /** True when the endpoint answered TCP and TLS within [timeoutMillis]. */
    suspend fun probe(target: AutoSelectProbe, timeoutMillis: Long): Boolean = transport.probe(target, timeoutMillis)
}
