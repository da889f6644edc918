/*
 * Keeps telemetry state in one private SharedPreferences file: install identifiers, an event
 * sequence counter, user consent choices, remotely supplied flags and reporting config, daily
 * rate-limit counters, crash fingerprints and a bounded queue of pending events. Every write goes
 * through Editor.apply(), so the in-memory value changes at once while the disk write happens
 * later. installId, sentryInstallId, nextSequence, both daily limiters and the pending-queue
 * methods are @Synchronized on the instance, so their read-then-write steps cannot interleave.
 * Structured values are stored as JSON strings with unknown keys ignored, and stored JSON that
 * fails to decode reads back as null or an empty list.
 */
package com.elteto.app

import android.content.Context
import android.content.SharedPreferences
import com.elteto.core.model.ClientReportingConfig
import java.time.LocalDate
import java.util.UUID
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class TelemetryStore(context: Context) {

    /**
     * The application context is used so the store does not keep a shorter-lived context alive.
     */
    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Returns the stored id paired with false, or creates, saves and returns a new id paired with
     * true, so the Boolean is true only on the first call that generated the id.
     */
    @Synchronized
    fun installId(nowMillis: Long): Pair<String, Boolean> {
        prefs.getString(KEY_INSTALL_ID, null)?.let { return it to false }
        val generated = UUID.randomUUID().toString()
        prefs.edit()
            .putString(KEY_INSTALL_ID, generated)
            .putLong(KEY_INSTALL_AT, nowMillis)
            .apply()
        return generated to true
    }

    /**
     * Reads 0 until installId has generated an id.
     */
    fun getInstalledAtMillis(): Long = prefs.getLong(KEY_INSTALL_AT, 0L)

    /**
     * A second identifier, kept apart from installId, that records no install time.
     */
    @Synchronized
    fun sentryInstallId(): String =
        prefs.getString(KEY_SENTRY_INSTALL_ID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_SENTRY_INSTALL_ID, it).apply()
        }

    /**
     * The first call returns 1; if 5 is stored, the call stores and returns 6.
     */
    @Synchronized
    fun nextSequence(): Long {
        val next = prefs.getLong(KEY_SEQUENCE, 0L) + 1L
        prefs.edit().putLong(KEY_SEQUENCE, next).apply()
        return next
    }

    /**
     * Null means no choice is stored, and assigning null removes the key.
     */
    var userAnalyticsChoice: Boolean?
        get() = prefs.readTriState(KEY_USER_ANALYTICS)
        set(value) = prefs.writeTriState(KEY_USER_ANALYTICS, value)

    var userCrashChoice: Boolean?
        get() = prefs.readTriState(KEY_USER_CRASH)
        set(value) = prefs.writeTriState(KEY_USER_CRASH, value)

    var consentVersionSeen: Int
        get() = prefs.getInt(KEY_CONSENT_VERSION, 0)
        set(value) {
            prefs.edit().putInt(KEY_CONSENT_VERSION, value).apply()
        }

    /**
     * Presence of the analytics flag key marks that saveRemote has run, since saveRemote always
     * writes both flags together.
     */
    fun getCachedFlags(): Pair<Boolean, Boolean>? {
        if (!prefs.contains(KEY_FLAG_ANALYTICS)) return null
        return prefs.getBoolean(KEY_FLAG_ANALYTICS, false) to
            prefs.getBoolean(KEY_FLAG_CRASH, false)
    }

    fun getCachedReporting(): ClientReportingConfig? {
        val raw = prefs.getString(KEY_REPORTING, null) ?: return null
        return runCatching { json.decodeFromString(ClientReportingConfig.serializer(), raw) }
            .getOrNull()
    }

    /**
     * The inner apply is Kotlin's scope function on the editor; the outer one commits. A null
     * reporting removes the stored config, so getCachedReporting then returns null.
     */
    fun saveRemote(analyticsEnabled: Boolean, crashEnabled: Boolean, reporting: ClientReportingConfig?) {
        prefs.edit()
            .putBoolean(KEY_FLAG_ANALYTICS, analyticsEnabled)
            .putBoolean(KEY_FLAG_CRASH, crashEnabled)
            .apply {
                if (reporting == null) remove(KEY_REPORTING)
                else putString(KEY_REPORTING, json.encodeToString(ClientReportingConfig.serializer(), reporting))
            }
            .apply()
    }

    /**
     * Does nothing when no config is cached or its analyticsUid is already null; the flags are
     * left unchanged.
     */
    fun clearAnalyticsUid() {
        val cached = getCachedReporting() ?: return
        if (cached.analyticsUid == null) return
        prefs.edit()
            .putString(
                KEY_REPORTING,
                json.encodeToString(
                    ClientReportingConfig.serializer(),
                    cached.copy(analyticsUid = null),
                ),
            )
            .apply()
    }

    var firstConnectReported: Boolean
        get() = prefs.getBoolean(KEY_FIRST_CONNECT, false)
        set(value) {
            prefs.edit().putBoolean(KEY_FIRST_CONNECT, value).apply()
        }

    /**
     * Counts are kept per bucket and reset when the stored ISO date differs from today. With limit
     * 3 and a count of 2 today, the call stores 3 and returns true, and the next call returns
     * false. A limit of 0 or less always returns false.
     */
    @Synchronized
    fun tryConsumeDaily(
        bucket: String,
        limit: Int,
        today: LocalDate = LocalDate.now(),
    ): Boolean {
        val dayKey = "daily_${bucket}_day"
        val countKey = "daily_${bucket}_count"
        val storedDay = prefs.getString(dayKey, null)
        val currentCount = if (storedDay == today.toString()) prefs.getInt(countKey, 0) else 0
        if (currentCount >= limit) return false
        prefs.edit()
            .putString(dayKey, today.toString())
            .putInt(countKey, currentCount + 1)
            .apply()
        return true
    }

    /**
     * Each fingerprint is accepted once per day, and a new day replaces the whole set. A new set
     * is written instead of changing the one SharedPreferences returned.
     */
    @Synchronized
    fun tryConsumeFingerprint(
        fingerprint: String,
        today: LocalDate = LocalDate.now(),
    ): Boolean {
        val storedDay = prefs.getString(KEY_FINGERPRINT_DAY, null)
        val known = if (storedDay == today.toString()) {
            prefs.getStringSet(KEY_FINGERPRINTS, emptySet()) ?: emptySet()
        } else {
            emptySet()
        }
        if (fingerprint in known) return false
        prefs.edit()
            .putString(KEY_FINGERPRINT_DAY, today.toString())
            .putStringSet(KEY_FINGERPRINTS, known + fingerprint)
            .apply()
        return true
    }

    var lastBackgroundAtMillis: Long
        get() = prefs.getLong(KEY_LAST_BACKGROUND, 0L)
        set(value) = prefs.edit().putLong(KEY_LAST_BACKGROUND, value).apply()

    var lastTunnelExitCheckedAtMillis: Long
        get() = prefs.getLong(KEY_TUNNEL_EXIT_CHECKED, 0L)
        set(value) = prefs.edit().putLong(KEY_TUNNEL_EXIT_CHECKED, value).apply()

    /**
     * Missing or undecodable data yields an empty list.
     */
    @Synchronized
    internal fun pendingEvents(): List<PendingTelemetryEvent> {
        val raw = prefs.getString(KEY_PENDING, null) ?: return emptyList()
        return runCatching {
            json.decodeFromString(
                ListSerializer(PendingTelemetryEvent.serializer()),
                raw,
            )
        }.getOrDefault(emptyList())
    }

    @Synchronized
    internal fun enqueuePending(event: PendingTelemetryEvent) {
        // Keeps only the newest PENDING_QUEUE_LIMIT events: when the queue is already full,
        // appending one drops the oldest.
        val updated = (pendingEvents() + event).takeLast(TelemetryPolicy.PENDING_QUEUE_LIMIT)
        prefs.edit()
            .putString(
                KEY_PENDING,
                json.encodeToString(
                    ListSerializer(PendingTelemetryEvent.serializer()),
                    updated,
                ),
            )
            .apply()
    }

    @Synchronized
    fun clearPending() {
        prefs.edit().remove(KEY_PENDING).apply()
    }

    private fun SharedPreferences.readTriState(key: String): Boolean? =
        if (contains(key)) getBoolean(key, false) else null

    private fun SharedPreferences.writeTriState(key: String, value: Boolean?) {
        edit().apply {
            if (value == null) remove(key) else putBoolean(key, value)
        }.apply()
    }

    /**
     * These strings form the stored layout, so renaming one leaves values already saved under the
     * old key unread.
     */
    private companion object {
        const val PREFS_NAME = "elteto_telemetry"
        const val KEY_INSTALL_ID = "install_id"
        const val KEY_INSTALL_AT = "install_at"
        const val KEY_SEQUENCE = "event_sequence"
        const val KEY_USER_ANALYTICS = "user_analytics_enabled"
        const val KEY_USER_CRASH = "user_crash_enabled"
        const val KEY_CONSENT_VERSION = "consent_version_seen"
        const val KEY_FLAG_ANALYTICS = "flag_usage_analytics"
        const val KEY_FLAG_CRASH = "flag_crash_reports"
        const val KEY_REPORTING = "client_reporting"
        const val KEY_SENTRY_INSTALL_ID = "sentry_install_id"
        const val KEY_FIRST_CONNECT = "first_connect_reported"
        const val KEY_PENDING = "pending_events"
        const val KEY_FINGERPRINTS = "crash_fingerprints"
        const val KEY_FINGERPRINT_DAY = "crash_fingerprint_day"
        const val KEY_LAST_BACKGROUND = "last_background_at"
        const val KEY_TUNNEL_EXIT_CHECKED = "tunnel_exit_checked_at"
    }
}
