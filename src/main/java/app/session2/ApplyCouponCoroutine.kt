/*
 * Applies a promo code for the signed-in account and then refetches the device snapshot so the
 * state shows the new limits. Steps run in a fixed order: owner.checkWriteResult(request) is
 * called on entry, between the write and the fetch, and before success is published. The promo is
 * marked as applying before any network call, and both calls run on the gateway's IO dispatcher.
 * Any failure clears the applying flag and sets a message.
 */
package app.session2

import app.billing.SearchPageFetcher
import app.billing.ValueWriter
import app.model.AuthState
import app.network.dto.RequestSessionSnapshot
import kotlinx.coroutines.coroutineScope

class ApplyCouponCoroutine(
    private val owner: AccountOwner,
    private val request: RequestSessionSnapshot,
    private val rawCode: String,
    private val promoCode: String
) {
    suspend operator fun invoke(scope: kotlinx.coroutines.CoroutineScope) = coroutineScope {
        owner.checkWriteResult(request)
        val deps = owner.dependencies
        // When the session is not Authenticated, the call returns without touching the state.
        val account = deps.sessionRepository.state.value as? AuthState.Authenticated ?: return@coroutineScope
        val code = rawCode.trim()
        // Whitespace-only input such as "  " trims to blank and returns before applyingPromo is
        // set.
        if (code.isBlank()) return@coroutineScope

        // Mark the promo as being applied and clear any previous message
        owner.state.value = owner.state.value.copy(applyingPromo = promoCode, promoMessage = null)

        // Both the write and the fetch sit inside one runCatching, so a failure in either one
        // takes the same error path.
        val result = runCatching {
            kotlinx.coroutines.withContext(deps.apiGateway.dispatchers.io) {
                ValueWriter(deps.apiGateway, promoCode, code).write()
            }
            owner.checkWriteResult(request)
            kotlinx.coroutines.withContext(deps.apiGateway.dispatchers.io) {
                SearchPageFetcher(deps.apiGateway, account.email).fetch()
            }
        }

        val snapshot = result.getOrNull()
        if (snapshot == null) {
            // resolveError builds the message from the failure and the request.
            val message = owner.resolveError(result.exceptionOrNull()!!, request)
            owner.state.value = owner.state.value.copy(applyingPromo = null, promoMessage = message)
            return@coroutineScope
        }

        owner.checkWriteResult(request)
        // On success, both promo fields are cleared together, and all three device fields come
        // from the fresh snapshot.
        owner.state.value = owner.state.value.copy(
            applyingPromo = null,
            promoMessage = null,
            devices = snapshot.devices,
            deviceCount = snapshot.deviceCount,
            deviceLimit = snapshot.deviceLimit
        )
    }
}
