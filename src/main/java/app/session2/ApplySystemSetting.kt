/*
 * Stores the language setting as "system" through a single settingsStore call.
 */
package app.session2

import app.session.NetworkMonitor

class ApplySystemSetting(private val settingsStore: NetworkMonitor) {
    suspend fun run() = settingsStore.setLanguage("system")
}
