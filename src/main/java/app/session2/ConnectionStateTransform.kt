/*
 * Each instance applies one fixed transform with the captured value and can stand in for any
 * one-argument function; the input must be the type its kind casts to, or a ClassCastException is
 * thrown.
 */
package app.session2

import androidx.datastore.preferences.core.MutablePreferences
import app.model.TrafficSyncState
import app.model.applyTrafficShadow
import app.model.computeTrafficShadow
import app.util.PreferenceKeys
import okhttp3.Response

/**
 * Group of small transforms sharing one captured [value]; [kind] selects which one runs.
 */
class ConnectionStateTransform(
    private val kind: Int,
    private val value: Long
) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        when (kind) {
            // Converts a nanosecond difference to whole milliseconds, e.g. input 5_000_000_000
            // with value 2_000_000_000 gives 3000.
            0 -> return ((input as Long) - value) / 1000000L
            1 -> {
                val preferences = input as MutablePreferences
                preferences[PreferenceKeys.lastUpdatedAtMillis] = value
                return null
            }
            2 -> {
                val response = input as Response
                check(response.isSuccessful) { "Unexpected ping response: ${response.code}" }
                response.body?.close()
                // Elapsed milliseconds since value, a nanoTime start, floored at 1 so that a fast
                // reply never reports 0.
                return maxOf(1L, (System.nanoTime() - value) / 1000000L).toDouble()
            }
            3 -> {
                val state = input as TrafficSyncState
                // A null lastSyncedAt counts as Long.MIN_VALUE, so the timestamp only moves
                // forward.
                return state.copy(lastSyncedAt = maxOf(state.lastSyncedAt ?: Long.MIN_VALUE, value))
            }
            else -> {
                val current = input as TrafficSyncState
                val (first, second, changed) = computeTrafficShadow(current, value)
                return if (changed) applyTrafficShadow(current, first, second) else current
            }
        }
    }
}
