/*
 * Restores a persisted checkout attempt for owner when owner is idle. The stored JSON string is
 * parsed into a CheckoutSession. The current authority is then awaited, and the work is abandoned
 * if the attempt generation, the idle phase or the stored string changed in the meantime. Past
 * those checks the store is cleared, and the session keeps its authority, takes the current one or
 * is dropped. Only a session that needs no authentication and is inside its window becomes active
 * and is retried.
 */
package app.session2

import app.model.fromWireValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

class ConnectionPlanRefresh(
    val owner: CheckoutViewModel
        ) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Only the first emission of the attempts flow is read, and the raw string is kept so it
        // can be compared with the store again later.
        val serialized = owner.attemptStore.preferencesStore.attempts.first()
        // Any parse failure becomes a null session through getOrNull, such as a missing required
        // field, a blank plan id, an unknown enum name or a schema version other than 2.
        val persisted = serialized
            ?.takeUnless { it.isBlank() }
            ?.let { raw ->
                runCatching {
                    val objectValue = attemptJson.parseToJsonElement(raw).jsonObject
                    require(objectValue["schema_version"]?.jsonPrimitive?.longOrNull == 2L)
                    // Absent flags default to false and an absent flow_kind defaults to PURCHASE.
                    // An authority is built only when authority_type is present, and then
                    // auth_generation and authority_id are required.
                    CheckoutSession(
                        planId = requireNotNull(objectValue["plan_id"]?.jsonPrimitive?.contentOrNull).also {
                            require(it.isNotBlank())
                        },
                        variant = requireNotNull(
                            fromWireValue(objectValue["variant"]?.jsonPrimitive?.contentOrNull)
                        ).wireValue,
                        idempotencyKey = requireNotNull(objectValue["idempotency_key"]?.jsonPrimitive?.contentOrNull).also {
                            // A 256-character key fails here, so the whole parse yields null.
                            require(it.isNotBlank() && it.length <= 255)
                        },
                        entrySource = ConnectPromptType.valueOf(
                            requireNotNull(objectValue["entry_source"]?.jsonPrimitive?.contentOrNull)
                        ),
                        returnServerId = objectValue["return_server_id"]?.jsonPrimitive?.contentOrNull,
                        createdAtEpochMillis = requireNotNull(objectValue["created_at_epoch_millis"]?.jsonPrimitive?.longOrNull),
                        requiresAuthentication = objectValue["requires_authentication"]?.jsonPrimitive?.booleanOrNull ?: false,
                        requiresPostAuthenticationValidation =
                            objectValue["requires_post_authentication_validation"]?.jsonPrimitive?.booleanOrNull ?: false,
                        authority = objectValue["authority_type"]?.jsonPrimitive?.contentOrNull?.let { type ->
                            PurchaseRequest(
                                type = type,
                                generation = requireNotNull(objectValue["auth_generation"]?.jsonPrimitive?.longOrNull),
                                metadata = requireNotNull(objectValue["authority_id"]?.jsonPrimitive?.contentOrNull)
                            )
                        },
                        flowKind = objectValue["flow_kind"]?.jsonPrimitive?.contentOrNull
                            ?.let(PurchaseType::valueOf) ?: PurchaseType.PURCHASE
                    )
                }.getOrNull()
            }
        // The generation is captured before the suspending authority lookup, so an attempt started
        // during that lookup is detected below.
        val capturedAt = owner.attemptGeneration
        if (persisted == null || owner.uiState.value.phase != PlanPhase.IDLE) return
        val capturedAuthority = owner.awaitCurrentAuthority()
        if (capturedAt != owner.attemptGeneration || owner.uiState.value.phase != PlanPhase.IDLE) return
        // If the stored string was replaced after it was parsed, this parse is stale and the newer
        // value is left untouched.
        if (owner.attemptStore.preferencesStore.attempts.first() != serialized) return
        // A matching authority keeps the session, no authority in common discards it, and
        // otherwise the session takes the current authority.
        val restoredPersisted = when {
            persisted.matchesAuthority(capturedAuthority) -> persisted
            !persisted.sharesAuthority(capturedAuthority) -> null
            else -> persisted.copy(authority = capturedAuthority)
        }
        // The stored attempt is consumed here, whether or not it can be resumed.
        owner.attemptStore.save(null)
        // A discarded, authentication-bound or out-of-window session stops here after the store
        // was already cleared; the window is judged at owner.clock().
        if (
            restoredPersisted == null ||
            restoredPersisted.requiresAuthentication ||
            restoredPersisted.requiresPostAuthenticationValidation ||
            !restoredPersisted.isWithinWindow(owner.clock())
        ) return
        owner.activeAttempt = restoredPersisted
        owner.retryIdleCheckout(attempt = restoredPersisted)
    }
}
