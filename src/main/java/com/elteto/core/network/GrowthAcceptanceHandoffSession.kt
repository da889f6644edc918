/*
 * Builds one growth acceptance handoff per instance and later opens the server's encrypted reply
 * to it. The companion create checks its inputs, generates an RSA-3072 key pair and a 32-byte
 * client nonce, and puts the PEM public key and nonce into the request DTO. decrypt checks the
 * response against that request, unwraps an AES key with the private key using RSA-OAEP-SHA256,
 * decrypts the AES-GCM payload and validates the payload fields. createBindingRequest sends the
 * same nonce back. close drops the key and zeroes the nonce, after which both methods throw
 * IllegalStateException. All three public methods lock on the instance.
 */
package com.elteto.core.network

import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.spec.MGF1ParameterSpec
import java.time.Instant
import java.util.Base64
import java.util.UUID

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec

import kotlin.text.Charsets

/**
 * The constructor is private, so instances come only from create; a null privateKey marks the
 * session as closed.
 */
class GrowthAcceptanceHandoffSession private constructor(
    val request: GrowthAcceptanceHandoffRequestDto,
    private val clientNonceBytes: ByteArray,
    private var privateKey: PrivateKey?,
) : AutoCloseable {
    /**
     * The cheap string and identity checks run before the RSA and AES work, so malformed responses
     * are rejected without touching the private key.
     */
    @Synchronized
    fun decrypt(
        response: GrowthAcceptanceHandoffResponseDto,
        expectedBackendSha: String,
        now: Instant = Instant.now(),
    ): GrowthAcceptancePayloadDto {
        val key = checkNotNull(privateKey) { "Growth acceptance handoff session is closed" }
        validateSha("expected backend SHA", expectedBackendSha)
        validateResponseIdentity(response)

        val envelope = response.envelope
        if (envelope.schemaVersion != 1) {
            throw GrowthAcceptanceProtocolException("Unsupported growth acceptance envelope schema")
        }
        if (envelope.alg != "RSA-OAEP-256+A256GCM") {
            throw GrowthAcceptanceProtocolException("Unsupported growth acceptance envelope algorithm")
        }
        // For example, runId "r1", platform "android", handoff UUID u and SHA s give
        // "r1|android|u|s". The same string is also fed to GCM as AAD, so an altered aad fails
        // both here and at tag verification.
        val expectedAad =
            listOf(request.runId, request.platform, response.handoffId, expectedBackendSha)
                .joinToString("|")
        if (envelope.aad != expectedAad) {
            throw GrowthAcceptanceProtocolException("Growth acceptance envelope aad mismatch")
        }

        val ciphertext = decodeBase64("ciphertext_base64", envelope.ciphertextBase64)
        // The declared digest is lowercased before it is matched and compared, so a digest written
        // in uppercase is also accepted.
        val ciphertextShaHex = envelope.ciphertextSha256.lowercase()
        if (!SHA256_HEX.matches(ciphertextShaHex)) {
            throw GrowthAcceptanceProtocolException("Invalid growth acceptance ciphertext_sha256")
        }
        // Both hex strings are compared as byte arrays with MessageDigest.isEqual rather than with
        // String equality.
        if (!MessageDigest.isEqual(
                sha256Hex(ciphertext).toByteArray(Charsets.UTF_8),
                ciphertextShaHex.toByteArray(Charsets.UTF_8),
            )) {
            throw GrowthAcceptanceProtocolException("Growth acceptance ciphertext_sha256 mismatch")
        }

        val aesKey = unwrapAesKey(
            privateKey = key,
            wrappedKey = decodeBase64("wrapped_key_base64", envelope.wrappedKeyBase64),
            handoffId = response.handoffId,
        )
        // The finally block zeroes the unwrapped key on every exit, including the size, nonce and
        // payload failures below.
        try {
            // 32 bytes is an AES-256 key, and 12 bytes is the standard GCM nonce length.
            if (aesKey.size != 32) {
                throw GrowthAcceptanceProtocolException("Growth acceptance wrapped key is not 256 bit")
            }
            val nonce = decodeBase64("gcm_nonce_base64", envelope.gcmNonceBase64)
            if (nonce.size != 12) {
                throw GrowthAcceptanceProtocolException("Growth acceptance GCM nonce length is invalid")
            }
            val plaintext = decryptPayload(
                aesKey = aesKey,
                nonce = nonce,
                aad = envelope.aad,
                ciphertext = ciphertext,
            )
            return decodeAndValidatePayload(
                plaintext = plaintext,
                expectedBackendSha = expectedBackendSha,
                now = now,
            )
        } finally {
            aesKey.fill(0)
        }
    }

    /**
     * This needs no private key, but it still refuses to run after close, because close zeroes
     * clientNonceBytes and the nonce would otherwise encode as all zeros.
     */
    @Synchronized
    fun createBindingRequest(handoffId: String, alias: String): GrowthAcceptanceBindingRequestDto {
        check(privateKey != null) { "Growth acceptance handoff session is closed" }
        // handoffId must parse as a UUID, matching the check that decrypt applies to
        // response.handoffId.
        if (runCatching { UUID.fromString(handoffId) }.isFailure) {
            throw GrowthAcceptanceProtocolException("Invalid growth acceptance handoff ID")
        }
        if (alias.isBlank()) {
            throw GrowthAcceptanceProtocolException("Growth acceptance alias is blank")
        }
        return GrowthAcceptanceBindingRequestDto(
            runId = request.runId,
            handoffId = handoffId,
            platform = request.platform,
            alias = alias,
            clientNonce = Base64.getEncoder().encodeToString(clientNonceBytes),
        )
    }

    @Synchronized
    override fun close() {
        // A second call is harmless because it only repeats the null assignment and the zero fill.
        privateKey = null
        clientNonceBytes.fill(0)
    }

    private fun validateResponseIdentity(response: GrowthAcceptanceHandoffResponseDto) {
        if (runCatching { UUID.fromString(response.handoffId) }.isFailure) {
            throw GrowthAcceptanceProtocolException("Invalid growth acceptance handoff ID")
        }
        if (response.runId != request.runId) {
            throw GrowthAcceptanceProtocolException("Growth acceptance handoff run mismatch")
        }
        if (response.platform != request.platform) {
            throw GrowthAcceptanceProtocolException("Growth acceptance handoff platform mismatch")
        }
        // Any status other than the exact string "ready" is rejected, including different casing.
        if (response.status != "ready") {
            throw GrowthAcceptanceProtocolException("Growth acceptance handoff is not ready")
        }
    }

    /**
     * SHA-256 is named explicitly for both the OAEP digest and MGF1, instead of leaving the
     * provider to pick its own defaults for "OAEPPadding". If the label differs from the one used
     * to wrap the key, the unwrap fails.
     */
    private fun unwrapAesKey(
        privateKey: PrivateKey,
        wrappedKey: ByteArray,
        handoffId: String,
    ): ByteArray =
        try {
            // OAEP label binds the wrapped key to this run and handoff
            val label =
                "growth-acceptance-handoff-v1|${request.runId}|$handoffId"
                    .toByteArray(Charsets.UTF_8)
            Cipher.getInstance("RSA/ECB/OAEPPadding").run {
                init(
                    Cipher.DECRYPT_MODE,
                    privateKey,
                    OAEPParameterSpec(
                        "SHA-256",
                        "MGF1",
                        MGF1ParameterSpec.SHA256,
                        PSource.PSpecified(label),
                    ),
                )
                doFinal(wrappedKey)
            }
        } catch (cause: Throwable) {
            throw GrowthAcceptanceProtocolException("Unable to unwrap growth acceptance key", cause)
        }

    private fun decryptPayload(
        aesKey: ByteArray,
        nonce: ByteArray,
        aad: String,
        ciphertext: ByteArray,
    ): ByteArray =
        try {
            // The tag is 128 bits. updateAAD must come before doFinal, and doFinal throws if the
            // tag does not match the ciphertext and AAD; that exception is wrapped below.
            Cipher.getInstance("AES/GCM/NoPadding").run {
                init(
                    Cipher.DECRYPT_MODE,
                    SecretKeySpec(aesKey, "AES"),
                    GCMParameterSpec(128, nonce),
                )
                updateAAD(aad.toByteArray(Charsets.UTF_8))
                doFinal(ciphertext)
            }
        } catch (cause: Throwable) {
            throw GrowthAcceptanceProtocolException(
                "Unable to decrypt growth acceptance payload",
                cause,
            )
        }

    /**
     * The plaintext is zeroed in the finally block whether or not JSON decoding succeeds, so the
     * caller must not reuse that array.
     */
    private fun decodeAndValidatePayload(
        plaintext: ByteArray,
        expectedBackendSha: String,
        now: Instant,
    ): GrowthAcceptancePayloadDto {
        val payload = try {
            JSON.decodeFromString(
                GrowthAcceptancePayloadDto.serializer(),
                String(plaintext, Charsets.UTF_8),
            )
        } catch (cause: Throwable) {
            throw GrowthAcceptanceProtocolException("Invalid growth acceptance payload", cause)
        } finally {
            plaintext.fill(0)
        }

        if (payload.schemaVersion != 1) {
            throw GrowthAcceptanceProtocolException("Unsupported growth acceptance payload schema")
        }
        if (payload.runId != request.runId) {
            throw GrowthAcceptanceProtocolException("Growth acceptance payload run mismatch")
        }
        if (payload.platform != request.platform) {
            throw GrowthAcceptanceProtocolException("Growth acceptance payload platform mismatch")
        }
        // This is an exact, case-sensitive match against the caller's expectedBackendSha, which is
        // not lowercased.
        if (payload.backendSha != expectedBackendSha) {
            throw GrowthAcceptanceProtocolException("Growth acceptance payload backend SHA mismatch")
        }
        // The check is strict: an expiresAt equal to now counts as expired.
        if (!parseInstant("payload expires_at", payload.expiresAt).isAfter(now)) {
            throw GrowthAcceptanceProtocolException("Growth acceptance payload is expired")
        }
        // The list must not be empty first, because all() returns true for an empty list.
        if (payload.aliases.isEmpty()) {
            throw GrowthAcceptanceProtocolException("Growth acceptance payload has no aliases")
        }
        if (!payload.aliases.all { binding ->
            binding.bindingId.isNotBlank() &&
                binding.alias.isNotBlank() &&
                binding.accountKind == "real_stable_mailbox"
        }) {
            throw GrowthAcceptanceProtocolException("Growth acceptance payload contains an invalid alias")
        }
        // Only alias values must be unique; two bindings with alias "a" and different bindingIds
        // are still rejected, because distinct() gives 1 while size is 2.
        if (payload.aliases.map { it.alias }.distinct().size != payload.aliases.size) {
            throw GrowthAcceptanceProtocolException("Growth acceptance payload contains duplicate aliases")
        }
        return payload
    }

    companion object {
        /**
         * Checks every argument before any key generation happens, so an invalid run ID, platform,
         * build SHA or executor version costs no RSA work.
         */
        fun create(
            runId: String,
            platform: String,
            clientBuildSha: String,
            executorVersion: String,
            secureRandom: SecureRandom = SecureRandom(),
        ): GrowthAcceptanceHandoffSession {
            if (runId.isBlank()) {
                throw GrowthAcceptanceProtocolException("Growth acceptance run ID is blank")
            }
            // Only the lowercase strings "android" and "ios" are accepted.
            if (!(platform == "android" || platform == "ios")) {
                throw GrowthAcceptanceProtocolException("Unsupported growth acceptance platform")
            }
            validateSha("client build SHA", clientBuildSha)
            if (executorVersion.isBlank()) {
                throw GrowthAcceptanceProtocolException("Growth acceptance executor version is blank")
            }

            val keyPair = KeyPairGenerator.getInstance("RSA").run {
                initialize(3072, secureRandom)
                generateKeyPair()
            }
            // The same array is kept in the session and also Base64-encoded into the request, so
            // close can zero it later.
            val clientNonce = ByteArray(32).also(secureRandom::nextBytes)
            // The MIME encoder breaks the X.509 SubjectPublicKeyInfo bytes into 64-character lines
            // separated by "\n", which are then wrapped in PUBLIC KEY header and footer lines.
            val publicKeyPem = Base64.getMimeEncoder(64, byteArrayOf('\n'.code.toByte()))
                .encodeToString(keyPair.public.encoded)

            return GrowthAcceptanceHandoffSession(
                request = GrowthAcceptanceHandoffRequestDto(
                    runId = runId,
                    platform = platform,
                    requestId = UUID.randomUUID().toString(),
                    publicKeyPem =
                        "-----BEGIN PUBLIC KEY-----\n$publicKeyPem\n-----END PUBLIC KEY-----",
                    clientNonce = Base64.getEncoder().encodeToString(clientNonce),
                    clientBuildSha = clientBuildSha.lowercase(),
                    executorVersion = executorVersion,
                ),
                clientNonceBytes = clientNonce,
                privateKey = keyPair.private,
            )
        }
    }
}
