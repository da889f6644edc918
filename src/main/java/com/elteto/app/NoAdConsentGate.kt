package com.elteto.app

import android.app.Activity

/** Default gate that never allows ad requests and needs no privacy options. */
object NoAdConsentGate : AdConsentGate {

    override val canRequestAds: Boolean = false

    override val privacyOptionsRequired: Boolean = false

    /**
     * Returns false without showing any UI, so ad requests stay off.
     */
    override suspend fun gatherConsent(activity: Activity): Boolean = false

    override suspend fun showPrivacyOptions(activity: Activity) = Unit
}
