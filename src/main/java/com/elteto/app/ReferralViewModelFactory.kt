/*
 * Builds ReferralViewModel instances for the lifecycle ViewModelProvider, passing the same
 * repository and entitlement-refresh function into each one.
 */
package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.elteto.core.data.ReferralRepository

class ReferralViewModelFactory(
    private val referralRepository: ReferralRepository,
    private val refreshEntitlements: suspend () -> Unit,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A requested class that is ReferralViewModel or one of its supertypes is accepted; others
        // throw.
        if (modelClass.isAssignableFrom(ReferralViewModel::class.java)) {
            return ReferralViewModel(referralRepository, refreshEntitlements) as T
        }
        throw IllegalArgumentException("Unsupported ViewModel class: ${modelClass.name}")
    }
}
