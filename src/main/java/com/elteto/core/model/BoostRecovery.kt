/*
 * Turns a JSON recovery payload into a connection binding, checks a stored recovery record against
 * a live connection, and picks a fallback action when a boost connection drops.
 * boostRecoveryMatchesConnection re-parses the record's raw payload with parseBoostRecoveryBinding
 * and compares it field by field before testing the elapsed-time expiry. decideBoostFallback looks
 * only at the record's generation, node, deadlines and candidates.
 */
package com.elteto.core.model

import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Thirty minutes; decideBoostFallback subtracts it from the recovery expiry when neither a lease
 * expiry nor an activation deadline is known.
 */
const val BOOST_RECOVERY_WINDOW_MILLIS: Long = 30 * 60 * 1000
/**
 * runCatching maps any parse failure, including a malformed expires_at timestamp, to null, and
 * each missing or blank required field also returns null.
 */
fun parseBoostRecoveryBinding(raw: String): BoostConnectionBinding? = runCatching {
    val recovery = Json.parseToJsonElement(raw) as? JsonObject ?: return null
    // The generation must be a JSON number above zero, so a quoted "5" or a 0 is rejected.
    val generation = (recovery["connection_generation"] as? JsonPrimitive)
        ?.takeUnless { it.isString }
        ?.longOrNull?.takeIf { it > 0 } ?: return null
    BoostConnectionBinding(
        leaseId = recovery.stringField("lease_id") ?: return null,
        grantId = recovery.stringField("grant_id") ?: return null,
        connectionGeneration = generation,
        product = recovery.stringField("product") ?: return null,
        environment = recovery.stringField("environment") ?: return null,
        recoveryExpiresAtMillis = recovery.stringField("expires_at")
            ?.let(Instant::parse)
            ?.toEpochMilli()
            ?: return null
    )
}.getOrNull()

/**
 * Only non-blank JSON strings count; numbers, booleans and blank strings give null.
 */
private fun JsonObject.stringField(key: String): String? =
    (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content?.takeIf(String::isNotBlank)
fun boostRecoveryMatchesConnection(
    record: BoostRecoveryRecord,
    binding: BoostConnectionBinding?,
    product: String,
    environment: String,
    nowElapsedMillis: Long
): Boolean {
    // The binding is compared with a fresh parse of the record's own raw payload, so a record
    // whose stored fields differ from its JSON fails.
    if (binding == null ||
        binding.product != product ||
        binding.environment != environment ||
        parseBoostRecoveryBinding(record.rawRecovery) != binding ||
        record.leaseId != binding.leaseId ||
        record.grantId != binding.grantId ||
        record.connectionGeneration != binding.connectionGeneration
    ) return false
    // With no elapsed expiry the record never matches; the expiry itself is exclusive.
    val limit = record.recoveryExpiresAtElapsedMillis ?: return false
    return nowElapsedMillis < limit
}
fun decideBoostFallback(
    record: BoostRecoveryRecord?,
    currentNodeId: String?,
    currentGeneration: Long?,
    nowElapsedMillis: Long,
    forced: Boolean = false,
    recoveryWindowMillis: Long = BOOST_RECOVERY_WINDOW_MILLIS
): BoostFallbackDecision {
    // This returns IGNORE even when the record is null.
    if (currentGeneration == null) return BoostFallbackDecision.IGNORE
    if (record == null || currentNodeId == null) return BoostFallbackDecision.DISCONNECT
    // A record from another generation or node is left alone.
    if (record.connectionGeneration != currentGeneration ||
        record.leaseNodeId != currentNodeId
    ) return BoostFallbackDecision.IGNORE
    // The activation deadline only applies while no lease expiry is known.
    val activationDeadline = if (record.leaseExpiresAtElapsedMillis == null) {
        record.activationDeadlineElapsedMillis
    } else {
        null
    }
    // With only a recovery expiry of 3,600,000 and the default window, the earliest recovery time
    // is 1,800,000.
    val earliestRecovery = record.leaseExpiresAtElapsedMillis
        ?: activationDeadline
        ?: record.recoveryExpiresAtElapsedMillis?.let {
            it - recoveryWindowMillis
        }
    // forced skips only the wait; the disconnect checks below still apply.
    if (!forced && (earliestRecovery == null || nowElapsedMillis < earliestRecovery)) {
        return BoostFallbackDecision.WAIT
    }
    val recoveryExpiry = record.recoveryExpiresAtElapsedMillis
    if ((recoveryExpiry != null && nowElapsedMillis >= recoveryExpiry) ||
        record.candidates.isEmpty()
    ) return BoostFallbackDecision.DISCONNECT
    // A passed deadline gives ACTIVATION_TIMEOUT: with deadline 1,000 and now 1,200 the result is
    // ACTIVATION_TIMEOUT.
    return if (activationDeadline != null && nowElapsedMillis >= activationDeadline) {
        BoostFallbackDecision.ACTIVATION_TIMEOUT
    } else {
        BoostFallbackDecision.FALL_BACK
    }
}
