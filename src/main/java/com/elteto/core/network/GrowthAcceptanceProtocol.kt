/*
 * Shared helpers for the growth acceptance protocol: they decode base64, parse ISO-8601 instants,
 * check SHA format and make SHA-256 hex digests. Each check turns a failure into
 * GrowthAcceptanceProtocolException with the field's name, so callers handle a single exception
 * type.
 */
package com.elteto.core.network

import java.security.MessageDigest
import java.time.Instant
import java.time.format.DateTimeParseException
import java.util.Base64

import kotlinx.serialization.json.Json

private const val ENVELOPE_ALGORITHM = "RSA-OAEP-256+A256GCM"
private const val ENVELOPE_SCHEMA_VERSION = 1
private const val PAYLOAD_SCHEMA_VERSION = 1
private const val STABLE_MAILBOX_ACCOUNT_KIND = "real_stable_mailbox"
private const val OAEP_LABEL_PREFIX = "growth-acceptance-handoff-v1"
private const val RSA_KEY_BITS = 3072
private const val AES_256_KEY_BYTES = 32
private const val GCM_NONCE_BYTES = 12
private const val GCM_TAG_BITS = 128
private const val CLIENT_NONCE_BYTES = 32
private const val BINDING_ACTIVE_STATUS = "active"
private const val HANDOFF_READY_STATUS = "ready"
private const val PEM_LINE_LENGTH = 64

/**
 * Accepts only lowercase 64-character hex, the form that sha256Hex produces.
 */
internal val SHA256_HEX = Regex("^[0-9a-f]{64}$")
/**
 * Unlike SHA256_HEX, this accepts either letter case.
 */
private val SHA40_HEX = Regex("^[0-9a-fA-F]{40}$")
/**
 * Ignoring unknown keys lets the server add response fields without breaking decoding.
 */
internal val JSON = Json { ignoreUnknownKeys = true }

internal fun decodeBase64(field: String, value: String): ByteArray =
    try {
        Base64.getDecoder().decode(value)
    } catch (error: IllegalArgumentException) {
        throw GrowthAcceptanceProtocolException("Invalid growth acceptance $field", error)
    }

internal fun parseInstant(field: String, value: String): Instant =
    try {
        Instant.parse(value)
    } catch (error: DateTimeParseException) {
        throw GrowthAcceptanceProtocolException("Invalid growth acceptance $field", error)
    }

internal fun validateSha(field: String, value: String) {
    if (!SHA40_HEX.matches(value)) throw GrowthAcceptanceProtocolException("Invalid growth acceptance $field")
}

/**
 * Masking with 0xff keeps negative bytes in range: byte -1 formats as "ff", not "ffffffff".
 */
internal fun sha256Hex(value: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(value).joinToString(separator = "") { byte ->
        "%02x".format(byte.toInt() and 0xff)
    }

/**
 * The message lambda runs only when the condition fails.
 */
private fun requireProtocol(condition: Boolean, lazyMessage: () -> String) {
    if (!condition) throw GrowthAcceptanceProtocolException(lazyMessage())
}
