/*
 * Filters reactivation offers out of a growth status, maps API errors to reasons, and converts
 * reactivation attempts between UI state, stored records and JSON. Serialization writes the offer
 * id, stage, entry source, presentation flag, retry action and a hashed authority fingerprint.
 * Parsing reverses this: it rejects ids that are not canonical UUIDs and drops the authority
 * unless all of its fields are present. copyWith and toOfferRecord carry the shared fields between
 * ReactivationAttempt and ReactivationUiState in opposite directions.
 */
package app.session2

import app.model.GrowthReactivationOffer
import app.model.GrowthStatus
import app.network.dto.ApiErrorException
import java.security.MessageDigest
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

object OfferUtils {
    private val jsonFormat = Json { ignoreUnknownKeys = true }
    private val eligibleEntrySources = setOf(EntrySource.IN_APP_MESSAGE, EntrySource.FCM)

    fun validOffers(status: GrowthStatus): List<GrowthReactivationOffer> {
        val reactivation = status.reactivation
        // The status match ignores case. A null reactivation or null status gives null, which is
        // not in the set, so the result is an empty list.
        val isEligible = reactivation?.status?.lowercase() in setOf("offered", "active")
        if (!isEligible) return emptyList()
        // Only offers whose id is a canonical lowercase UUID are kept; see isUuid.
        return reactivation?.offers.orEmpty().filter { isUuid(it.id) }
    }

    /**
     * A null authority counts as not present.
     */
    fun isAuthorityPresent(authority: ReactivationAuthority?): Boolean =
        authority?.isAuthenticated ?: false

    /**
     * Throws IllegalArgumentException when the state has no offerId or no entrySource.
     */
    fun toOfferRecord(state: ReactivationUiState): ReactivationAttempt =
        ReactivationAttempt(
            offerId = requireNotNull(state.offerId),
            entrySource = requireNotNull(state.entrySource),
            stage = state.stage,
            isPresented = state.isPresented,
            authority = state.authority,
            retryAction = state.retryAction
        )

    fun classifyError(e: Throwable): ErrorReason {
        // Any throwable other than ApiErrorException, or one whose status is not listed below,
        // falls through to NETWORK_OR_SERVER.
        val status = (e as? ApiErrorException)?.statusCode
        return when (status) {
            401 -> ErrorReason.AUTHENTICATION_REQUIRED
            404 -> ErrorReason.OFFER_UNAVAILABLE
            410 -> ErrorReason.OFFER_EXPIRED
            403 -> ErrorReason.FORBIDDEN
            412 -> ErrorReason.PRECONDITION_CHANGED
            else -> ErrorReason.NETWORK_OR_SERVER
        }
    }

    private fun authorityFingerprint(authority: ReactivationAuthority): String {
        val id = authority.authorityId
        // An id that already has the prefix is taken as a fingerprint, so a serialize, parse,
        // serialize round trip does not hash it twice.
        if (id.startsWith("sha256:")) return id
        val digest = MessageDigest.getInstance("SHA-256")
        // Hashes the UTF-8 bytes of "type:id". Each byte becomes two lowercase hex digits, giving
        // 64 hex characters after the prefix.
        val hashed = digest.digest("${authority.type}:$id".toByteArray())
        return "sha256:${hashed.joinToString("") { "%02x".format(it) }}"
    }

    private fun parseOffer(s: String?): ReactivationAttempt? {
        if (s.isNullOrBlank()) return null
        // Malformed JSON, a missing required key or an unknown enum name throws inside
        // runCatching, and the result is null.
        return runCatching {
            val obj = jsonFormat.parseToJsonElement(s).jsonObject
            val offerId = obj.getValue("offer_id").jsonPrimitive.content
            // This return leaves parseOffer itself with null, not just the lambda.
            if (!isUuid(offerId)) return null

            val authType = obj["authority_type"]?.jsonPrimitive?.contentOrNull
            val authFp = obj["authority_fingerprint"]?.jsonPrimitive?.contentOrNull
            val authGen = obj["auth_generation"]?.jsonPrimitive?.longOrNull

            val stage = ClaimStatus.valueOf(obj.getValue("stage").jsonPrimitive.content)
            val source = EntrySource.valueOf(obj.getValue("entry_source").jsonPrimitive.content)
            // Records without is_presented are treated as presented.
            val isPresented = obj["is_presented"]?.jsonPrimitive?.booleanOrNull ?: true

            // The authority is restored only when the type, a sha256-prefixed fingerprint and a
            // numeric generation are all present. The fingerprint becomes authorityId, so the raw
            // id is not recovered.
            val authority = if (authType != null && authFp != null && authFp.startsWith("sha256:") && authGen != null) {
                ReactivationAuthority(type = authType, authorityId = authFp, authGeneration = authGen)
            } else null

            // When retry_action is absent, a CLAIMING stage retries with CLAIM and every other
            // stage with RESOLVE. An unknown name throws, and the whole record is dropped.
            val retryAction = obj["retry_action"]?.jsonPrimitive?.contentOrNull?.let { ClaimAction.valueOf(it) }
                ?: if (stage == ClaimStatus.CLAIMING) ClaimAction.CLAIM else ClaimAction.RESOLVE

            ReactivationAttempt(offerId, source, stage, isPresented, authority, retryAction)
        }.getOrNull()
    }

    fun serializeOffer(attempt: ReactivationAttempt): String =
        buildJsonObject {
            put("offer_id", attempt.offerId)
            put("entry_source", attempt.entrySource.name)
            put("stage", attempt.stage.name)
            put("is_presented", attempt.isPresented)
            put("retry_action", attempt.retryAction.name)
            // With no authority, all three authority keys are left out, and parseOffer reads that
            // back as a null authority.
            attempt.authority?.let { a ->
                put("authority_type", a.type)
                put("authority_fingerprint", authorityFingerprint(a))
                put("auth_generation", a.authGeneration)
            }
        }.toString()

    private fun isUuid(value: String): Boolean {
        return try {
            // The round-trip comparison rejects non-canonical forms. For example, "1-1-1-1-1"
            // parses but prints zero-padded, and an uppercase UUID prints lowercase, so both fail.
            UUID.fromString(value).toString() == value
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Rebuilds UI state from a stored attempt. The offer, error reason and auto-connect flag are
     * not stored in an attempt, so they come from the caller and default to null, null and false.
     */
    fun copyWith(
        attempt: ReactivationAttempt,
        offer: GrowthReactivationOffer? = null,
        reason: ErrorReason? = null,
        autoConnectRequested: Boolean = false
    ): ReactivationUiState =
        ReactivationUiState(
            stage = attempt.stage,
            offerId = attempt.offerId,
            entrySource = attempt.entrySource,
            offer = offer,
            isPresented = attempt.isPresented,
            authority = attempt.authority,
            errorCategory = reason,
            autoConnectRequested = autoConnectRequested,
            retryAction = attempt.retryAction
        )
}
