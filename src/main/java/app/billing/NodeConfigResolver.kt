/*
 * Fetches one node's connection settings under a timeout and turns the answer into a ready VPN
 * config or a typed provisioning failure. resolve runs the request, hands any thrown error to
 * failureFor, and passes a response to buildConfig. buildConfig lays the response over the known
 * server and protocol entry, then checks the fields each protocol needs. A null from buildConfig
 * becomes a non-retryable failure, so a partial config never reaches the caller.
 */
package app.billing

import app.model.ExternalNodeOffline
import app.model.FairUseThrottled
import app.model.GroupedServer
import app.model.NodeNotFound
import app.model.ProtocolType
import app.model.ProvisioningFailed
import app.model.ProvisioningResult
import app.model.Ready
import app.model.Rejected
import app.model.ServerCapabilities
import app.model.ServerProtocolEntry
import app.model.ServerQuality
import app.model.TrafficExceeded
import app.model.VpnNodeConfig
import app.network.HttpException
import app.network.dto.ApiErrorException
import app.network.dto.GroupedServerConfigResponseDto
import app.network.dto.ServerConfigDto
import app.network.dto.toClientInfo
import app.network.dto.toRetryableError
import app.runtime.CachedDeferred
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

class NodeConfigResolver(
    private val settings: CachedDeferred,
    private val protocolEntry: ServerProtocolEntry,
    private val server: GroupedServer,
) {
    /**
     * runCatching also catches cancellation, so failureFor must rethrow it. The return inside
     * getOrElse leaves resolve itself with the mapped failure.
     */
    suspend fun resolve(): ProvisioningResult {
        val dto = runCatching {
            withTimeout(settings.timeoutMillis, RequestRunner(settings, protocolEntry))
        }.getOrElse { error ->
            return failureFor(error)
        }
        // A null response body and a config that fails the protocol checks both end here as the
        // same non-retryable failure.
        val config = dto?.let { buildConfig(it) }
            ?: return ProvisioningFailed("Backend returned incomplete node config.", retryable = false)
        return Ready(config)
    }

    private fun buildConfig(dto: GroupedServerConfigResponseDto): VpnNodeConfig? {
        // When the response has no nested config object, its flat top-level fields are wrapped
        // into one, so the later code reads a single shape.
        val info = dto.config ?: ServerConfigDto(
            uuid = dto.uuid,
            publicKey = dto.publicKey,
            shortId = dto.shortId,
            sni = dto.sni,
            dns = dto.dns,
            flow = dto.flow,
            security = dto.security,
            fingerprint = dto.fingerprint,
            privateKey = dto.privateKey,
            address = dto.address,
            presharedKey = dto.presharedKey,
            password = dto.password,
            insecure = dto.insecure,
            obfs = dto.obfs,
            obfsPassword = dto.obfsPassword,
        )

        // Each response field overrides the known server value only when it is non-null. Quality
        // and capabilities are replaced as whole objects, never merged field by field.
        val updatedServer = server.copy(
            name = dto.name ?: server.name,
            country = dto.country ?: server.country,
            city = dto.city ?: server.city,
            host = dto.host ?: server.host,
            status = dto.status ?: server.status,
            tier = dto.tier ?: server.tier,
            trafficRate = dto.trafficRate ?: server.trafficRate,
            locked = dto.locked ?: server.locked,
            quality = dto.quality?.let { quality ->
                ServerQuality(quality.latencyMs, quality.load, quality.score, quality.uptimePercent)
            } ?: server.quality,
            capabilities = dto.capabilities?.let { capabilities ->
                ServerCapabilities(capabilities.fullRouting, capabilities.udpProxy, capabilities.quicProxy)
            } ?: server.capabilities,
        )
        val updatedEntry = protocolEntry.copy(
            port = dto.port ?: protocolEntry.port,
            protocol = dto.protocol ?: protocolEntry.protocol,
            status = dto.status ?: protocolEntry.status,
        )
        val cfg = info.toClientInfo()
        val publicKey = cfg.publicKey

        // Protocol names match case-insensitively, so "VLESS" and "Vless" both take the vless
        // branch. An unknown protocol yields null.
        return when (updatedEntry.protocol.lowercase()) {
            "vless" -> {
                // VLESS needs uuid, shortId, sni and the public key. Flow and fingerprint fall
                // back to fixed defaults.
                val uuid = cfg.uuid ?: return null
                val shortId = cfg.shortId ?: return null
                val sni = cfg.sni ?: return null
                if (publicKey == null) return null
                VpnNodeConfig(
                    nodeId = updatedEntry.nodeId,
                    serverName = updatedServer.name,
                    host = updatedServer.host,
                    port = updatedEntry.port,
                    protocolType = ProtocolType.VLESS,
                    uuid = uuid,
                    publicKey = publicKey,
                    shortId = shortId,
                    sni = sni,
                    dns = cfg.dns,
                    flow = cfg.flow ?: "xtls-rprx-vision",
                    fingerprint = cfg.fingerprint ?: "chrome",
                )
            }

            "hysteria2" -> {
                // Hysteria2 needs only a password. Sni, insecure and the obfs settings pass
                // through as given, even when null.
                val password = cfg.password ?: return null
                VpnNodeConfig(
                    nodeId = updatedEntry.nodeId,
                    serverName = updatedServer.name,
                    host = updatedServer.host,
                    port = updatedEntry.port,
                    protocolType = ProtocolType.HYSTERIA2,
                    sni = cfg.sni,
                    password = password,
                    insecure = cfg.insecure,
                    obfs = cfg.obfs,
                    obfsPassword = cfg.obfsPassword,
                )
            }

            "wireguard" -> {
                val privateKey = cfg.privateKey?.takeIf { it.isNotBlank() } ?: return null
                val address = (cfg.addressCidr ?: cfg.address)?.takeIf { it.isNotBlank() } ?: return null
                val peerPublicKey = publicKey?.takeIf { it.isNotBlank() } ?: return null
                VpnNodeConfig(
                    nodeId = updatedEntry.nodeId,
                    serverName = updatedServer.name,
                    host = updatedServer.host,
                    port = updatedEntry.port,
                    protocolType = ProtocolType.WIREGUARD,
                    publicKey = peerPublicKey,
                    dns = cfg.dns,
                    privateKey = privateKey,
                    address = address,
                    presharedKey = cfg.presharedKey,
                    allowedIps = cfg.allowedIps,
                    mtu = cfg.mtu,
                    persistentKeepalive = cfg.persistentKeepalive,
                )
            }

            else -> null
        }
    }

    /**
     * The timeout case must come before CancellationException, because a timeout is itself a
     * cancellation and would otherwise be rethrown.
     */
    private fun failureFor(error: Throwable): ProvisioningResult {
        return when (error) {
            is TimeoutCancellationException -> ProvisioningFailed("Node config request timed out.", retryable = false)
            is CancellationException -> throw error
            is HttpException -> when (error.status) {
                403 -> {
                    val apiError = error.toRetryableError() as? ApiErrorException
                    // If the error body does not parse as an ApiErrorException, apiError is null
                    // and the result is Rejected.
                    when (apiError?.message) {
                        "traffic_exceeded" -> TrafficExceeded
                        "FAIR_USE_THROTTLED" -> FairUseThrottled
                        else -> {
                            val body = apiError?.requestId
                            // The throttling code is also accepted from the request id, so a 403
                            // whose message is unrecognised can still map to FairUseThrottled.
                            if (body == "FAIR_USE_THROTTLED") FairUseThrottled else Rejected
                        }
                    }
                }

                404 -> NodeNotFound
                503 -> {
                    val requestId = (error.toRetryableError() as? ApiErrorException)?.requestId
                    // A 503 counts as an offline external node only when the request id carries
                    // that code. Any other 503 is a plain non-retryable failure.
                    if (requestId == "EXTERNAL_NODE_OFFLINE") ExternalNodeOffline
                    else ProvisioningFailed(error.message, retryable = false)
                }

                else -> ProvisioningFailed(error.message, retryable = false)
            }

            else -> ProvisioningFailed(error.message, retryable = error is IOException && error !is InterruptedIOException)
        }
    }
}
