/*
 * Clears the held version string when the update is missing or forced, or when it differs from a
 * non-forced update's version.
 */
package app.session2

import androidx.compose.runtime.MutableState

internal class ClearMismatchedValue(
    private val update: UpdateInfo?,
    private val value: MutableState<String?>,
) {
    suspend fun run() {
        if (update != null && update.mode != UpdateMode.FORCE) {
            if (value.value != null && value.value != update.version) {
                value.value = null
            }
        } else {
            value.value = null
        }
    }
}
