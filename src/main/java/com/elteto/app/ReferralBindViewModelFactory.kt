/*
 * Builds ReferralBindViewModel from a ReferralBindingService, passing in the service's bind
 * method, bindCooldown and nowMillis clock, so every created view model shares the same cooldown
 * state.
 */
package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class ReferralBindViewModelFactory(
    private val bindingService: ReferralBindingService,
    private val initialCode: String?
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts ReferralBindViewModel or any of its supertypes, relying on the unchecked cast;
        // every other class throws.
        if (modelClass.isAssignableFrom(ReferralBindViewModel::class.java)) {
            return ReferralBindViewModel(
                bindReferral = bindingService::bindReferral,
                initialCode = initialCode,
                cooldown = bindingService.bindCooldown,
                nowMillis = bindingService.nowMillis
            ) as T
        }
        throw IllegalArgumentException("Unsupported ViewModel class: ${modelClass.name}")
    }
}
