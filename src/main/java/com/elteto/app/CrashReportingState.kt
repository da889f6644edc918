/*
 * Declares the crash-reporting settings a reporter reads, plus two quota checks it calls before
 * each report.
 */
package com.elteto.app

internal interface CrashReportingState {
    val consentVersion: Int
    val errorSampleRate: Double
    val channel: String
    val apiIndex: Int?
    val crashReportingAllowed: Boolean
    val connectionState: String?

    /** 同指纹限频；返回 true 表示可以继续上报。 */
    fun tryConsumeFingerprint(fingerprint: String): Boolean

    /** device 每天上报配额；返回 true 表示可以继续上报。 */
    fun tryConsumeDailyCrash(): Boolean
}
