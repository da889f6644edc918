package com.elteto.app

import android.app.Activity

/**
 * Consent calls suspend and take an Activity to host any consent UI.
 */
interface AdConsentGate {
    val canRequestAds: Boolean
    val privacyOptionsRequired: Boolean

    suspend fun gatherConsent(activity: Activity): Boolean

    suspend fun showPrivacyOptions(activity: Activity)
}
