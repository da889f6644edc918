/*
 * Checks a growth acceptance exchange against one run context. validateHandoff checks a handoff
 * request's ID, run, platform and status, and unwrapKey opens an RSA-OAEP wrapped key whose label
 * binds the run and handoff ID. decrypt opens AES-GCM ciphertext, and validatePayload parses and
 * checks the decrypted JSON. The unwrapped bytes fit decrypt's key parameter, decrypt's result
 * fits validatePayload's input, and each failure surfaces as NetworkArgumentException.
 */
package app.network.dto

import java.security.PrivateKey
import java.security.spec.MGF1ParameterSpec
import java.time.Instant
import java.time.format.DateTimeParseException
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec

/** Validates growth acceptance handoffs and payloads for a run; wipes the held key material on close. */
class GrowthAcceptance(
    val runContext: RunContext,
    val wrappedKey: ByteArray,
    var privateKey: PrivateKey?,
) : AutoCloseable {
    fun validatePayload(
        plaintext: ByteArray,
        backendSha: String,
        expiresBefore: Instant,
    ): GrowthAcceptancePayloadDto {
        val payload = try {
            AcceptanceTokenValidator.acceptanceCodec.decodeFromString(
                GrowthAcceptancePayloadDto.serializer(),
                plaintext.toString(Charsets.UTF_8),
            )
        } catch (cause: Throwable) {
            throw NetworkArgumentException("Invalid growth acceptance payload", cause)
        } finally {
            // Runs whether decoding succeeds or throws, so the plaintext buffer is always handed
            // to ByteArrays.wipe before any field check.
            ByteArrays.wipe(plaintext)
        }
        if (payload.schemaVersion != 1) throw NetworkArgumentException("Unsupported growth acceptance payload schema")
        if (payload.runId != runContext.runId) throw NetworkArgumentException("Growth acceptance payload run mismatch")
        if (payload.platform != runContext.platform) throw NetworkArgumentException("Growth acceptance payload platform mismatch")
        if (payload.backendSha != backendSha) throw NetworkArgumentException("Growth acceptance payload backend SHA mismatch")
        val expiresAt = try {
            Instant.parse(payload.expiresAt)
        } catch (cause: DateTimeParseException) {
            throw NetworkArgumentException("Invalid growth acceptance payload expires_at", cause)
        }
        // isAfter is strict: with expiresBefore at 12:00:00Z, an expires_at of 12:00:00Z is
        // rejected while 12:00:01Z passes.
        if (!expiresAt.isAfter(expiresBefore)) throw NetworkArgumentException("Growth acceptance payload is expired")
        if (payload.aliases.isEmpty()) throw NetworkArgumentException("Growth acceptance payload has no aliases")
        // Each alias needs non-blank account and device IDs and an appVersion equal to the fixed
        // literal; one bad alias fails the whole payload.
        val invalidAlias = payload.aliases.any { alias ->
            alias.accountId.isBlank() ||
                alias.deviceId.isBlank() ||
                alias.appVersion != "real_stable_mailbox"
        }
        if (invalidAlias) throw NetworkArgumentException("Growth acceptance payload contains an invalid alias")
        // Uniqueness is by deviceId only: device IDs [a, b, a] give 2 distinct of 3 and throw,
        // while two aliases sharing an accountId with different devices pass.
        val aliasCodes = payload.aliases.map { it.deviceId }
        if (aliasCodes.distinct().size != aliasCodes.size) {
            throw NetworkArgumentException("Growth acceptance payload contains duplicate aliases")
        }
        return payload
    }

    @Synchronized
    override fun close() {
        // Only the fields are cleared; unwrapKey takes its key and wrapped bytes as arguments, so
        // it does not read these fields.
        privateKey = null
        ByteArrays.wipe(wrappedKey)
    }

    companion object {
        @JvmStatic
        fun decrypt(key: ByteArray, nonce: ByteArray, aad: String, ciphertext: ByteArray): ByteArray = try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // The 128-bit tag is checked in doFinal, so a wrong key, nonce or AAD, or altered
            // ciphertext, makes it throw, and that becomes NetworkArgumentException.
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
            cipher.updateAAD(aad.toByteArray(Charsets.UTF_8))
            cipher.doFinal(ciphertext)
        } catch (cause: Throwable) {
            throw NetworkArgumentException("Unable to decrypt growth acceptance payload", cause)
        }
    }

    fun unwrapKey(
        privateKey: PrivateKey,
        wrappedKey: ByteArray,
        handoffId: String,
    ): ByteArray = try {
        // The OAEP label must match the one used when wrapping, so a key wrapped for another run
        // or handoff ID fails to decrypt.
        val oaepLabel = "growth-acceptance-handoff-v1|${runContext.runId}|$handoffId".toByteArray(Charsets.UTF_8)
        val cipher = Cipher.getInstance("RSA/ECB/OAEPPadding")
        val oaepSpec = OAEPParameterSpec(
            "SHA-256",
            "MGF1",
            MGF1ParameterSpec.SHA256,
            PSource.PSpecified(oaepLabel),
        )
        cipher.init(Cipher.DECRYPT_MODE, privateKey, oaepSpec)
        cipher.doFinal(wrappedKey)
    } catch (cause: Throwable) {
        throw NetworkArgumentException("Unable to unwrap growth acceptance key", cause)
    }

    fun validateHandoff(handoff: HandoffRequest) {
        // Only the UUID format is checked here; the parsed value is discarded.
        runCatching { UUID.fromString(handoff.handoffId) }
            .getOrElse { throw NetworkArgumentException("Invalid growth acceptance handoff ID") }
        if (handoff.runId != runContext.runId) {
            throw NetworkArgumentException("Growth acceptance handoff run mismatch")
        }
        if (handoff.platform != runContext.platform) {
            throw NetworkArgumentException("Growth acceptance handoff platform mismatch")
        }
        if (handoff.status != "ready") {
            throw NetworkArgumentException("Growth acceptance handoff is not ready")
        }
    }
}
