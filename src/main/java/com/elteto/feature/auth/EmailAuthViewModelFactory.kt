/*
 * Builds EmailAuthViewModel for ViewModelProvider and passes it the fixed dependencies, the mode
 * and any initial referral code, email or notice.
 */
package com.elteto.feature.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class EmailAuthViewModelFactory(
    private val dependencies: EmailAuthDependencies,
    private val mode: EmailAuthMode,
    private val initialReferralCode: String? = null,
    private val initialEmail: String? = null,
    private val initialNotice: EmailAuthMessage? = null,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return if (modelClass.isAssignableFrom(EmailAuthViewModel::class.java)) {
            EmailAuthViewModel(dependencies, mode, initialReferralCode, initialEmail, initialNotice) as T
        } else {
            // Any unrelated class fails at once instead of returning an object of the wrong type.
            throw IllegalArgumentException("Unsupported ViewModel class: ${modelClass.name}")
        }
    }
}
