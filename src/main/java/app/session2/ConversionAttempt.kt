/*
 * Turns a persisted direct-purchase attempt into a JSON string, a purchase request or a conversion
 * event, and checks whether a stored attempt still applies by comparing its authority and age. The
 * object holds no state beyond a shared Json instance and a schema version. toJson writes
 * snake_case keys and leaves out the return server and authority keys when they are null.
 */
package app.session2

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

object ConversionAttemptSerializer {
    /**
     * Decoding with this instance skips keys the target class does not declare, so extra fields in
     * stored JSON do not make parsing fail.
     */
    val json: Json = Json { ignoreUnknownKeys = true }

    fun toJson(attempt: PersistedDirectPurchaseAttempt): String = buildJsonObject {
        // Every payload carries SCHEMA_VERSION (2) next to the data.
        put("schema_version", SCHEMA_VERSION)
        put("plan_id", attempt.planId)
        put("variant", attempt.variant)
        put("idempotency_key", attempt.idempotencyKey)
        // Enums are written by name, so renaming a constant changes the stored value.
        put("entry_source", attempt.entrySource.name)
        // When there is no return server, the key is left out entirely rather than written as
        // null.
        attempt.returnServerId?.let { put("return_server_id", it) }
        put("created_at_epoch_millis", attempt.createdAtEpochMillis)
        put("requires_authentication", attempt.requiresAuthentication)
        put("requires_post_authentication_validation", attempt.requiresPostAuthenticationValidation)
        put("flow_kind", attempt.flowKind.name)
        // The three authority keys are written together or not at all.
        attempt.authority?.let { authority ->
            put("authority_type", authority.type)
            put("authority_id", authority.authorityId)
            put("auth_generation", authority.authGeneration)
        }
    }.toString()

    fun PersistedDirectPurchaseAttempt.toPurchaseRequest(): PurchaseRequest =
        PurchaseRequest(planId, variant, idempotencyKey)

    fun matchesAuthority(
        attempt: PersistedDirectPurchaseAttempt,
        currentAuthority: DirectPurchaseAuthority?
    ): Boolean {
        // An attempt with no recorded authority matches anything, including a null current
        // authority. Otherwise the stored authority must equal currentAuthority, so a null current
        // authority fails.
        return attempt.authority == null || attempt.authority == currentAuthority
    }

    fun sharesAuthority(
        attempt: PersistedDirectPurchaseAttempt,
        currentAuthority: DirectPurchaseAuthority?
    ): Boolean {
        // Unlike matchesAuthority, this needs both sides to be non-null and compares only type and
        // authorityId. authGeneration is ignored.
        return attempt.authority != null &&
            currentAuthority != null &&
            attempt.authority.type == currentAuthority.type &&
            attempt.authority.authorityId == currentAuthority.authorityId
    }

    fun isWithinWindow(attempt: PersistedDirectPurchaseAttempt, nowMillis: Long): Boolean {
        val ageMillis = nowMillis - attempt.createdAtEpochMillis
        // The window runs from 0 to 30 minutes inclusive, and a future timestamp gives a negative
        // age that falls outside it. Example: created at 1,000 and now 1,801,000 gives an age of
        // 1,800,000, which still counts.
        return ageMillis in 0..1_800_000L
    }

    /**
     * The event copies the entry source and variant from the attempt and records only whether a
     * return server exists, not its id.
     */
    private fun buildRequest(
        attempt: PersistedDirectPurchaseAttempt,
        creationResult: CheckoutEvent,
        blockReason: CheckoutBlockReason? = null,
        reason: CheckoutReason? = null
    ): DirectConversionEvent = DirectConversionEvent(
        creationResult = creationResult,
        entrySource = attempt.entrySource,
        variant = attempt.variant,
        blockReason = blockReason,
        reason = reason,
        hasReturnServer = attempt.returnServerId != null
    )

    private fun PersistedDirectPurchaseAttempt.toPendingState(): DirectPurchaseUiState {
        // Conditions are checked in order, so an attempt needing authentication shows
        // AWAITING_AUTHENTICATION even if post-authentication validation is also flagged.
        val status = when {
            requiresAuthentication -> GrowthCheckoutStatus.AWAITING_AUTHENTICATION
            requiresPostAuthenticationValidation -> GrowthCheckoutStatus.RECOVERABLE_ERROR
            else -> GrowthCheckoutStatus.PROCESSING
        }
        return DirectPurchaseUiState(
            status = status,
            attempt = this,
            entrySource = entrySource,
            returnServerId = returnServerId
        )
    }

    private const val SCHEMA_VERSION = 2
}
