package com.elteto.core.network

import java.security.cert.CertificateExpiredException
import java.security.cert.CertificateNotYetValidException
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import javax.net.ssl.SSLException
import kotlin.math.abs
import kotlin.sequences.generateSequence
import kotlin.sequences.take
import kotlin.sequences.toList

/**
 * Tracks the skew between the server's `Date` header and the local clock, and decides whether a
 * TLS failure is likely caused by a wrong device clock.
 */
object SystemClockSuspicion {
    /** `Date` / `Age` may disagree with local wall clock by up to this many milliseconds before we flag. */
    const val SKEW_THRESHOLD_MILLIS: Long = 10L * 60L * 1000L

    /** Bounds how many causes are unwrapped from a failure. */
    private const val MAX_CHAIN = 8

    @Volatile
    private var lastSkewMillis: Long? = null

    fun lastSkew(): Long? = lastSkewMillis

    fun recordServerDate(
        dateHeader: String?,
        localNowMillis: Long,
        ageHeader: String? = null,
    ) {
        // A blank or unparsable Date leaves the previous skew in place.
        val spec = dateHeader?.trim()?.takeIf { it.isNotEmpty() } ?: return
        val instant =
            runCatching {
                ZonedDateTime.parse(spec, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant()
            }.getOrNull(
            ) ?: return
        val serverDateMillis = instant.toEpochMilli()
        // A non-numeric, zero or negative Age counts as zero.
        val ageSeconds = ageHeader?.trim()?.toLongOrNull()?.takeIf { it > 0 } ?: 0L
        // Positive means the server is ahead; Date 12:00:00, Age 30, local 11:59:00 gives +90000.
        val combinedSkewMillis = serverDateMillis + ageSeconds * 1_000L - localNowMillis
        lastSkewMillis = combinedSkewMillis
    }

    fun reset() {
        lastSkewMillis = null
    }

    fun isSuspected(failure: Throwable, skewMillis: Long? = lastSkewMillis): Boolean {
        val chain =
            generateSequence(failure) { ex ->
                ex.cause?.takeIf { c -> c !== ex }
            }.take(MAX_CHAIN).toList()

        if (chain.none { it is SSLException }) return false

        // Certificate validity errors count even with no recorded skew.
        if (chain.any { it is CertificateExpiredException || it is CertificateNotYetValidException }) return true

        return skewMillis != null && abs(skewMillis) > SKEW_THRESHOLD_MILLIS
    }

}
