/*
 * Sends one activate request built from the slot id, timeout and client request id, then waits for
 * the reply from the owner's apiService. The activation and the snapshot are worked out separately
 * from that reply. Inside the run block, each required value is checked in order, and the first
 * one that fails leaves the block through return@run. The snapshot comes only from response.boost,
 * so it can be present even when the activation is null.
 */
package app.billing

import app.model.BoostActivation
import app.model.BoostRecoveryAuthorization
import app.model.BoostRecoveryCandidate
import app.model.BoostSnapshot
import app.network.dto.BoostActivateRequestDto
import app.network.dto.BoostRecoveryDto
import app.network.dto.DtoMappers
import app.network.dto.DtoMappers.nonBlankOrNull
import app.network.dto.DtoMappers.toBoostLease
import app.network.dto.DtoMappers.toBoostSnapshot
import app.network.dto.toTransportConfig
import java.util.Locale

/**
 * Calls the activate endpoint and maps the response into a [BoostActivation]
 * and a [BoostSnapshot]. A missing activation, lease or server, a blank
 * required field, a port outside 1..65535, or a missing transport config or
 * recovery payload yields `activation == null`. The recovery payload is
 * parsed best-effort: if it can't be decoded, the authorization keeps only
 * the raw payload and no candidates.
 */
class ParseResultJob(
    private val owner: BoostManager,
    private val realBoostSlotId: String,
    private val clientRequestId: String,
    private val timeoutMs: Long,
) {
    suspend fun run(): Pair<BoostActivation?, BoostSnapshot?> {
        val response = owner.apiService.activateBoost(
            BoostActivateRequestDto(
                realBoostSlotId = realBoostSlotId,
                timeoutMs = timeoutMs,
                clientRequestId = clientRequestId,
            )
        )
        val activationDto = response.activation
        val activation = run {
            if (activationDto == null) return@run null
            val lease = with(DtoMappers) { activationDto.lease?.toBoostLease() } ?: return@run null
            val server = activationDto.server ?: return@run null
            // Uses the server's nodeId when nonBlankOrNull returns it, and otherwise falls back to
            // lease.nodeId. For example, a blank server id with a lease id of "n1" gives "n1".
            val nodeId = server.nodeId.nonBlankOrNull()
                ?: lease.nodeId ?: return@run null
            val host = server.host.nonBlankOrNull() ?: return@run null
            // Ports 443 and 65535 pass the check, while 0 and 70000 make the activation null.
            val port = server.port?.takeIf { it in 1..65535 } ?: return@run null
            // Locale.ROOT makes the lowercasing the same on every device locale, so "TLS" always
            // becomes "tls".
            val transport = server.transport.nonBlankOrNull()?.lowercase(Locale.ROOT) ?: return@run null
            val transportConfig = server.transportConfig?.toTransportConfig() ?: return@run null
            // The recovery value is turned back into text with toString, and the authorization
            // keeps that text unchanged.
            val recoveryRaw = activationDto.recovery?.toString() ?: return@run null

            // runCatching catches any decode exception and turns it into null. The candidate list
            // then comes out empty, and every optional authorization field is null.
            val parsedRecovery = runCatching {
                DtoMappers.jsonForDtoParsingPublic
                    .decodeFromString(BoostRecoveryDto.serializer(), recoveryRaw)
            }.getOrNull()

            // A candidate with a missing field or an out-of-range port is
            // skipped instead of failing the whole activation.
            val recoveryCandidates = parsedRecovery?.candidates.orEmpty().mapNotNull { candidate ->
                val cHost = candidate.host.nonBlankOrNull() ?: return@mapNotNull null
                val cTransport = candidate.transport.nonBlankOrNull()?.lowercase(Locale.ROOT) ?: return@mapNotNull null
                val cTransportMode = candidate.transportMode.nonBlankOrNull() ?: return@mapNotNull null
                val cPort = candidate.port?.takeIf { it in 1..65535 } ?: return@mapNotNull null
                val cConfig = candidate.transportConfig?.toTransportConfig() ?: return@mapNotNull null
                BoostRecoveryCandidate(
                    port = cPort,
                    host = cHost,
                    transport = cTransport,
                    transportMode = cTransportMode,
                    transportConfig = cConfig,
                )
            }

            // The leaseId from the recovery payload is stored as managementPathRealBoostSlotId.
            // The expiry goes through parseTimestampOrNull, so a missing expiresAt leads to a null
            // recoveryExpiresAt.
            val authorization = BoostRecoveryAuthorization(
                recoveryRaw = recoveryRaw,
                grantId = parsedRecovery?.grantId.nonBlankOrNull(),
                managementPathRealBoostSlotId = parsedRecovery?.leaseId.nonBlankOrNull(),
                connectionGeneration = parsedRecovery?.connectionGeneration,
                recoveryExpiresAt = DtoMappers.parseTimestampOrNull(parsedRecovery?.expiresAt),
                candidates = recoveryCandidates,
            )

            BoostActivation(
                lease = lease,
                nodeId = nodeId,
                host = host,
                port = port,
                transport = transport,
                transportConfig = transportConfig,
                recoveryAuthorization = authorization,
            )
        }
        // The snapshot is mapped whether or not the activation was built.
        return activation to response.boost?.toBoostSnapshot()
    }
}
