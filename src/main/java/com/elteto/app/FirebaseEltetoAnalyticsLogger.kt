/*
 * Forwards analytics events to Firebase Analytics, turning their parameters into a bundle with
 * toBundle.
 */
package com.elteto.app

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics

internal class FirebaseEltetoAnalyticsLogger(
    private val appContext: Context,
) : EltetoAnalyticsLogger {
    override fun logEvent(name: String, parameters: Map<String, Any?>) {
        analyticsOrNull()?.logEvent(name, parameters.toBundle())
    }

    private fun analyticsOrNull(): FirebaseAnalytics? {
        // Initializes the default Firebase app on first use if none exists; when that returns
        // null, the event is silently dropped.
        val firebaseReady = FirebaseApp.getApps(appContext).isNotEmpty() ||
            FirebaseApp.initializeApp(appContext) != null
        if (!firebaseReady) return null
        return FirebaseAnalytics.getInstance(appContext)
    }
}
