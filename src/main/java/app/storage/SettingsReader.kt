/*
 * Converts each incoming preferences snapshot into a single value and forwards it to the
 * downstream collector, with the fixed stateIndex choosing which setting is read. Keys come from
 * owner.settingsRef, and index 26 hands the whole snapshot to owner.resolveMode. Absent flags
 * become false, except one that defaults to true, and blank strings become null.
 */
package app.storage

import androidx.datastore.preferences.core.Preferences
import app.model.PremiumAccessSource
import kotlinx.coroutines.flow.FlowCollector

/** Maps each preferences snapshot to the setting picked by [stateIndex] and emits it downstream. */
internal class SettingsReader(
    private val next: FlowCollector<Any?>,
    private val owner: BootstrapStore,
    private val stateIndex: Int,
) : FlowCollector<Preferences> {
    /**
     * Runs once per snapshot, and stateIndex never changes, so a given reader always reads the
     * same setting.
     */
    override suspend fun emit(prefs: Preferences) {
        // Indices 0 to 26 map to specific keys, and any other index, negatives included, reads the
        // long value key with 0L as default.
        when (stateIndex) {
            0 -> next.emit(prefs[owner.settingsRef.firstFlagKey] ?: false)
            1 -> next.emit(prefs[owner.settingsRef.secondFlagKey] ?: false)
            // Value keys are emitted as stored, so an absent key emits null.
            2 -> next.emit(prefs[owner.settingsRef.firstValueKey])
            3 -> next.emit(prefs[owner.settingsRef.thirdFlagKey] ?: false)
            4 -> {
                val value = prefs[owner.settingsRef.firstTextKey]
                // A blank string such as "  " collapses to null, so empty and unset look the same
                // downstream.
                next.emit(if (value.isNullOrBlank()) null else value)
            }
            5 -> {
                val value = prefs[owner.settingsRef.secondTextKey]
                next.emit(if (value.isNullOrBlank()) null else value)
            }
            6 -> {
                val value = prefs[owner.settingsRef.thirdTextKey]
                next.emit(if (value.isNullOrBlank()) null else value)
            }
            7 -> next.emit(prefs[owner.settingsRef.secondValueKey])
            8 -> {
                val value = prefs[owner.settingsRef.fourthTextKey]
                next.emit(if (value.isNullOrBlank()) null else value)
            }
            9 -> next.emit(prefs[owner.settingsRef.fourthFlagKey] ?: false)
            // A missing key, a decode failure or a result that is not a Map all emit an empty map
            // instead of throwing.
            10 -> next.emit(prefs[owner.settingsRef.encodedMapKey]?.let { runCatching { owner.store.decodeFromString(owner.appContextAlt, it) as Map<*, *> }.getOrNull() }.orEmpty())
            11 -> next.emit(prefs[owner.settingsRef.fifthFlagKey] ?: false)
            // Unlike the other flags, this one reads as true when unset.
            12 -> next.emit(prefs[owner.settingsRef.defaultOnFlagKey] ?: true)
            13 -> next.emit(prefs[owner.settingsRef.thirdValueKey])
            14 -> next.emit(prefs[owner.settingsRef.fourthValueKey])
            15 -> next.emit(prefs[owner.settingsRef.fifthValueKey])
            16 -> next.emit(prefs[owner.settingsRef.sixthFlagKey] ?: false)
            17 -> next.emit(prefs[owner.settingsRef.sixthValueKey])
            18 -> next.emit(prefs[owner.settingsRef.seventhValueKey])
            19 -> next.emit(prefs[owner.settingsRef.seventhFlagKey] ?: false)
            20 -> next.emit(prefs[owner.settingsRef.eighthValueKey])
            // An unrecognised name makes valueOf throw, and runCatching turns that into NONE, the
            // same as a missing key.
            21 -> next.emit(prefs[owner.settingsRef.premiumAccessSourceKey]?.let { runCatching { PremiumAccessSource.valueOf(it) }.getOrNull() } ?: PremiumAccessSource.NONE)
            22 -> next.emit(prefs[owner.settingsRef.ninthValueKey])
            23 -> next.emit(prefs[owner.settingsRef.eighthFlagKey] ?: false)
            24 -> next.emit(prefs[owner.settingsRef.ninthFlagKey] ?: false)
            25 -> next.emit(prefs[owner.settingsRef.tenthValueKey])
            26 -> next.emit(owner.resolveMode(prefs))
            else -> next.emit(prefs[owner.settingsRef.longValueKey] ?: 0L)
        }
    }
}
