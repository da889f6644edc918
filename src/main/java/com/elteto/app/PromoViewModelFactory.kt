/*
 * Builds a PromoViewModel for the lifecycle ViewModelProvider, handing it both repositories and
 * the profile-refresh callback given to this factory, and throws for any other requested class.
 */
package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.elteto.core.data.PromoRepository
import com.elteto.core.data.SubscriptionRepository

class PromoViewModelFactory(
    private val promoRepository: PromoRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val onRefreshProfile: suspend () -> Unit
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom passes for PromoViewModel or any of its supertypes, which is what makes
        // the unchecked cast to T hold.
        if (modelClass.isAssignableFrom(PromoViewModel::class.java)) {
            return PromoViewModel(
                promoRepository = promoRepository,
                subscriptionRepository = subscriptionRepository,
                onRefreshProfile = onRefreshProfile
            ) as T
        }
        throw IllegalArgumentException("Unsupported ViewModel class: ${modelClass.name}")
    }
}
