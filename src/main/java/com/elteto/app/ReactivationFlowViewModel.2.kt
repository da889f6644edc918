package com.elteto.app

import com.elteto.core.model.GrowthReactivationOffer
import com.elteto.core.model.GrowthStatus
import com.elteto.core.network.BackendApiException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.security.MessageDigest
import java.util.UUID

private const val GROWTH_OFFER_NOT_FOUND = "GROWTH_OFFER_NOT_FOUND"

private const val GROWTH_CAPABILITY_REQUIRED = "GROWTH_CAPABILITY_REQUIRED"

private const val AUTHORITY_HASH_PREFIX = "sha256:"

private val reactivationJson = Json { ignoreUnknownKeys = false }

internal val PROACTIVE_ENTRY_SOURCES = setOf(
    ReactivationEntrySource.IN_APP_MESSAGE,
    ReactivationEntrySource.FCM,
)

/**
 * Throws IllegalArgumentException if offerId or entrySource is still null, so call it only after
 * both are set.
 */
internal fun ReactivationUiState.toPersisted(): PersistedReactivationAttempt =
    PersistedReactivationAttempt(
        offerId = requireNotNull(offerId),
        entrySource = requireNotNull(entrySource),
        stage = stage,
        isPresented = isPresented,
        authority = authority,
        retryAction = retryAction,
    )

private fun PersistedReactivationAttempt.toUiState(
    offer: GrowthReactivationOffer? = null,
    errorCategory: ReactivationErrorCategory? = null,
    restoredContext: Boolean = false,
): ReactivationUiState =
    ReactivationUiState(
        stage = stage,
        offerId = offerId,
        entrySource = entrySource,
        offer = offer,
        isPresented = isPresented,
        authority = authority,
        errorCategory = errorCategory,
        isRecoveredContext = restoredContext,
        retryAction = retryAction,
    )

internal fun GrowthStatus.activeOffers(): List<GrowthReactivationOffer> {
    val reactivation = reactivation
    // The state is compared case-insensitively. A null reactivation or state gives an empty list.
    return if (reactivation?.state?.lowercase() in setOf("offered", "active")) {
        // Offers whose id is not a canonical UUID are dropped, the same rule decode uses.
        reactivation?.offers.orEmpty().filter { it.id.isCanonicalOfferId() }
    } else {
        emptyList()
    }
}

internal fun ReactivationAuthority?.isAuthenticatedAuthority(): Boolean =
    this?.isAuthenticated == true

internal fun ReactivationAuthority.samePrincipal(other: ReactivationAuthority?): Boolean =
    other != null &&
        type == other.type &&
        authorityFingerprint() == other.authorityFingerprint()

// Already-hashed ids are kept as they are; otherwise the id is hashed together with its type.
private fun ReactivationAuthority.authorityFingerprint(): String =
    authorityId.takeIf { it.startsWith(AUTHORITY_HASH_PREFIX) }
        ?: "$AUTHORITY_HASH_PREFIX${
            MessageDigest.getInstance("SHA-256")
                .digest("$type:$authorityId".toByteArray())
                .joinToString("") { byte -> "%02x".format(byte) }
        }"

internal fun String.isCanonicalOfferId(): Boolean =
    try {
        // The round trip rejects forms that UUID.fromString accepts but would rewrite, such as
        // uppercase or unpadded groups ("1-1-1-1-1"). Any parse failure also gives false.
        UUID.fromString(this).toString() == this
    } catch (_: Throwable) {
        false
    }

internal fun Throwable.toReactivationErrorCategory(): ReactivationErrorCategory {
    // Any other status, and any throwable that is not a BackendApiException, maps to
    // NETWORK_OR_SERVER.
    val status = (this as? BackendApiException)?.statusCode
    return when (status) {
        401 -> ReactivationErrorCategory.AUTHENTICATION_REQUIRED
        403 -> ReactivationErrorCategory.FORBIDDEN
        404 -> ReactivationErrorCategory.OFFER_UNAVAILABLE
        410 -> ReactivationErrorCategory.OFFER_EXPIRED
        412 -> ReactivationErrorCategory.PRECONDITION_CHANGED
        else -> ReactivationErrorCategory.NETWORK_OR_SERVER
    }
}

fun encodePersistedReactivationAttempt(attempt: PersistedReactivationAttempt): String =
    buildJsonObject {
        put("offer_id", attempt.offerId)
        put("entry_source", attempt.entrySource.name)
        put("stage", attempt.stage.name)
        put("is_presented", attempt.isPresented)
        put("retry_action", attempt.retryAction.name)
        attempt.authority?.let { authority ->
            put("authority_type", authority.type)
            // Only the hash of the id is stored. On decode it comes back as authorityId, and
            // authorityFingerprint keeps prefixed ids unchanged, so samePrincipal still matches
            // the live authority with the same type and id.
            put("authority_fingerprint", authority.authorityFingerprint())
            put("auth_generation", authority.authGeneration)
        }
    }.toString()

fun decodePersistedReactivationAttempt(value: String?): PersistedReactivationAttempt? =
    if (value.isNullOrBlank()) {
        null
    } else {
        // A missing required key, an unknown enum name or malformed JSON gives null instead of
        // throwing.
        runCatching {
            val json = reactivationJson.parseToJsonElement(value).jsonObject
            val offerId = json.getValue("offer_id").jsonPrimitive.content
            if (!offerId.isCanonicalOfferId()) {
                return@runCatching null
            }
            val authorityType = json["authority_type"]?.jsonPrimitive?.contentOrNull
            val authorityFingerprint = json["authority_fingerprint"]?.jsonPrimitive?.contentOrNull
            val authGeneration = json["auth_generation"]?.jsonPrimitive?.longOrNull
            // Older entries without is_presented count as presented. A missing retry_action is
            // derived from the stage: CLAIMING gives CLAIM, any other stage gives RESOLVE.
            PersistedReactivationAttempt(
                offerId = offerId,
                entrySource = ReactivationEntrySource.valueOf(
                    json.getValue("entry_source").jsonPrimitive.content,
                ),
                stage = ReactivationStage.valueOf(json.getValue("stage").jsonPrimitive.content),
                isPresented = json["is_presented"]?.jsonPrimitive?.booleanOrNull ?: true,
                authority = if (
                    authorityType == null ||
                    authorityFingerprint == null ||
                    !authorityFingerprint.startsWith(AUTHORITY_HASH_PREFIX) ||
                    authGeneration == null
                ) {
                    // The authority is dropped if any of its three fields is missing or the
                    // fingerprint lacks the prefix. An unprefixed value would otherwise be hashed
                    // again as if it were a raw id.
                    null
                } else {
                    ReactivationAuthority(
                        type = authorityType,
                        authorityId = authorityFingerprint,
                        authGeneration = authGeneration,
                    )
                },
                retryAction = json["retry_action"]?.jsonPrimitive?.contentOrNull
                    ?.let(ReactivationRetryAction::valueOf)
                    ?: if (ReactivationStage.valueOf(json.getValue("stage").jsonPrimitive.content) == ReactivationStage.CLAIMING) {
                        ReactivationRetryAction.CLAIM
                    } else {
                        ReactivationRetryAction.RESOLVE
                    },
            )
        }.getOrNull()
    }
