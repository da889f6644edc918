/*
 * Base type for named telemetry events, with two private compiled patterns for escalate and
 * intent_ended names.
 */
package app.session2

import java.util.regex.Pattern

sealed class TelemetryEvent {
    abstract fun eventName(): String

    companion object {
        private val escalatePattern: Pattern = Pattern.compile("^escalate:s[0-3]$")
        private val intentEndedPattern: Pattern = Pattern.compile("^intent_ended:[a-z0-9_]+$")
    }
}
