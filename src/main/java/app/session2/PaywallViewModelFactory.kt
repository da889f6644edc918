/*
 * Lets a ViewModelProvider create ReferralViewModel, passing it the promo repository, the
 * subscription repository and the dispatcher. Any class it cannot handle throws
 * IllegalArgumentException.
 */
package app.session2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.billing.CallRunner
import app.billing.SubscriptionRepository
import app.dispatch.CallbackDispatcher

class PaywallViewModelFactory(
    private val promoRepository: CallRunner,
    private val subscriptionRepository: SubscriptionRepository,
    private val dependencies: CallbackDispatcher
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also matches supertypes, so a request for ViewModel itself returns a
        // ReferralViewModel; the unchecked cast relies on this check.
        if (modelClass.isAssignableFrom(ReferralViewModel::class.java)) {
            return ReferralViewModel(promoRepository, subscriptionRepository, dependencies) as T
        }
        throw IllegalArgumentException("Unsupported ViewModel class: ${modelClass.name}")
    }
}
