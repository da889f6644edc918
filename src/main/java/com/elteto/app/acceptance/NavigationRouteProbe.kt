package com.elteto.app.acceptance

import android.util.Log

/**
 * Logs the root navigation for acceptance runs: the route around each bootstrap transition, the
 * route and tab on each composition, and each tab tap with whether it was ignored.
 */
object NavigationRouteProbe {
    private const val TAG = "EltetoNavigation"

    fun bootstrapTransition(beforeBootstrap: Boolean, beforeHome: Boolean, afterBootstrap: Boolean, afterHome: Boolean) {
        Log.i(TAG, "bootstrap_transition before=${route(beforeBootstrap, beforeHome)} after=${route(afterBootstrap, afterHome)}")
    }

    fun observe(beforeBootstrap: Boolean, beforeHome: Boolean, selectedHomeTab: String) {
        Log.d(TAG, "route=${route(beforeBootstrap, beforeHome)} tab=$selectedHomeTab")
    }

    fun tabReceived(bootstrap: Boolean, home: Boolean, tab: String, selectedTab: String) {
        Log.i(TAG, "tab_received route=${route(bootstrap, home)} tab=$tab selected=$selectedTab")
    }

    fun tabIgnored(bootstrap: Boolean, home: Boolean, tab: String, selectedTab: String) {
        Log.i(TAG, "tab_ignored route=${route(bootstrap, home)} tab=$tab selected=$selectedTab")
    }

    private fun route(bootstrap: Boolean, home: Boolean): String = when {
        bootstrap -> "bootstrap"
        home -> "home"
        else -> "other"
    }
}
