/*
 * Builds ReferralViewModel instances from the referral repository and the optional
 * first-experience API; any other requested class throws IllegalArgumentException.
 */
package app.session2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.referral.ReferralRepository

/**
 * Creates ViewModels with their domain dependencies.
 */
class GrowthViewModelFactory(
    private val referralRepository: ReferralRepository,
    private val firstExperience: FirstExperienceApi?,
) : ViewModelProvider.Factory {
    /**
     * The cast holds because the branch matches only when ReferralViewModel is the requested class
     * or a subtype of it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        when {
            modelClass.isAssignableFrom(ReferralViewModel::class.java) ->
                ReferralViewModel(
                    referralRepository = referralRepository,
                    firstExperience = firstExperience,
                ) as T

            else -> throw IllegalArgumentException("Unsupported ViewModel class: ${modelClass.name}")
        }
}
