package com.elteto.app

import com.elteto.core.data.DirectCheckoutAttempt
import com.elteto.core.model.DirectCheckoutVariant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * Thirty minutes, or 1,800,000 ms. This is the inclusive upper bound on an attempt's age for
 * isRecent.
 */
internal const val DIRECT_PENDING_ATTEMPT_MAX_AGE_MILLIS: Long = 30 * 60 * 1000L
private const val DIRECT_PURCHASE_ATTEMPT_SCHEMA_VERSION = 2

private val DirectPurchaseJson =
    Json {
        ignoreUnknownKeys = true
    }

internal fun PersistedDirectPurchaseAttempt.checkoutAttempt(): DirectCheckoutAttempt =
    DirectCheckoutAttempt(
        planId = planId,
        variant = variant,
        idempotencyKey = idempotencyKey,
    )

/**
 * coldStart is true whenever the attempt recorded a returnServerId.
 */
internal fun PersistedDirectPurchaseAttempt.event(
    name: DirectConversionEventName,
    resultCategory: DirectConversionResultCategory? = null,
    errorCategory: DirectConversionErrorCategory? = null,
): DirectConversionEvent =
    DirectConversionEvent(
        eventName = name,
        entrySource = entrySource,
        variant = variant,
        resultCategory = resultCategory,
        errorCategory = errorCategory,
        coldStart = returnServerId != null,
    )

/**
 * Enum fields are stored by constant name. Renaming a constant makes valueOf throw on decode, so
 * saved attempts come back as null.
 */
internal fun encodePersistedDirectPurchaseAttempt(attempt: PersistedDirectPurchaseAttempt): String =
    buildJsonObject {
        put("schema_version", DIRECT_PURCHASE_ATTEMPT_SCHEMA_VERSION)
        put("plan_id", attempt.planId)
        put("variant", attempt.variant.wireValue)
        put("idempotency_key", attempt.idempotencyKey)
        put("entry_source", attempt.entrySource.name)
        // The key is omitted when null, and decode reads its absence back as null.
        attempt.returnServerId?.let { put("return_server_id", it) }
        put("created_at_epoch_millis", attempt.createdAtEpochMillis)
        put("requires_authentication", attempt.requiresAuthentication)
        put("requires_post_authentication_validation", attempt.requiresPostAuthenticationValidation)
        put("flow_kind", attempt.flowKind.name)
        attempt.authority?.also { value ->
            put("authority_type", value.type)
            put("authority_id", value.authorityId)
            put("auth_generation", value.authGeneration)
        }
    }.toString()

internal fun decodePersistedDirectPurchaseAttempt(value: String?): PersistedDirectPurchaseAttempt? {
    if (value.isNullOrBlank()) return null
    // Any missing required field, wrong type, unknown enum name or bad JSON yields null instead of
    // throwing.
    return runCatching {
        val root = DirectPurchaseJson.parseToJsonElement(value).jsonObject
        // Only the exact current version decodes. A missing or older version is rejected.
        require(root["schema_version"]?.jsonPrimitive?.longOrNull == DIRECT_PURCHASE_ATTEMPT_SCHEMA_VERSION.toLong())
        val planId = requireNotNull(root["plan_id"]?.jsonPrimitive?.contentOrNull)
        require(planId.isNotBlank())
        val variant = requireNotNull(DirectCheckoutVariant.fromWireValue(root["variant"]?.jsonPrimitive?.contentOrNull))
        val idempotencyKey = requireNotNull(root["idempotency_key"]?.jsonPrimitive?.contentOrNull)
        // The key must be non-blank and at most 255 characters.
        require(idempotencyKey.isNotBlank() && idempotencyKey.length <= 255)
        // Authority exists only when authority_type is present. If it is, the authority id and
        // generation become mandatory and the whole decode fails without them.
        PersistedDirectPurchaseAttempt(
            planId = planId,
            variant = variant,
            idempotencyKey = idempotencyKey,
            entrySource = DirectConversionEntrySource.valueOf(requireNotNull(root["entry_source"]?.jsonPrimitive?.contentOrNull)),
            returnServerId = root["return_server_id"]?.jsonPrimitive?.contentOrNull,
            createdAtEpochMillis = requireNotNull(root["created_at_epoch_millis"]?.jsonPrimitive?.longOrNull),
            requiresAuthentication = root["requires_authentication"]?.jsonPrimitive?.booleanOrNull ?: false,
            requiresPostAuthenticationValidation = root["requires_post_authentication_validation"]?.jsonPrimitive?.booleanOrNull ?: false,
            authority = root["authority_type"]?.jsonPrimitive?.contentOrNull?.let { type ->
                DirectPurchaseAuthority(
                    type = type,
                    authorityId = requireNotNull(root["authority_id"]?.jsonPrimitive?.contentOrNull),
                    authGeneration = requireNotNull(root["auth_generation"]?.jsonPrimitive?.longOrNull),
                )
            },
            flowKind = root["flow_kind"]?.jsonPrimitive?.contentOrNull?.let(DirectPurchaseFlowKind::valueOf) ?: DirectPurchaseFlowKind.PURCHASE,
        )
    }.getOrNull()
}

/**
 * Age must be within 0..1,800,000 ms. A createdAt in the future gives a negative age, so it is not
 * recent.
 */
internal fun PersistedDirectPurchaseAttempt.isRecent(nowMillis: Long): Boolean =
    nowMillis - createdAtEpochMillis in 0..DIRECT_PENDING_ATTEMPT_MAX_AGE_MILLIS

/**
 * requiresAuthentication wins over requiresPostAuthenticationValidation when both are set.
 */
internal fun PersistedDirectPurchaseAttempt.processingState(): DirectPurchaseUiState =
    DirectPurchaseUiState(
        stage = when {
            requiresAuthentication -> DirectPurchaseStage.AWAITING_AUTHENTICATION
            requiresPostAuthenticationValidation -> DirectPurchaseStage.RECOVERABLE_ERROR
            else -> DirectPurchaseStage.PROCESSING
        },
        activeAttempt = this,
        entrySource = entrySource,
        returnServerId = returnServerId,
    )

/**
 * An attempt with no authority matches any caller. Otherwise the full authority, generation
 * included, must be equal.
 */
internal fun PersistedDirectPurchaseAttempt.belongsTo(currentAuthority: DirectPurchaseAuthority?): Boolean =
    authority == null || authority == currentAuthority

/**
 * This ignores authGeneration and is false when either side is null.
 */
internal fun PersistedDirectPurchaseAttempt.hasSamePrincipal(currentAuthority: DirectPurchaseAuthority?): Boolean =
    authority != null && currentAuthority != null &&
        authority.type == currentAuthority.type &&
        authority.authorityId == currentAuthority.authorityId
