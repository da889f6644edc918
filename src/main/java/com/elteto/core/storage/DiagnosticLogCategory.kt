/*
 * Lists the diagnostic event categories, each with the lowercase string written as "cat".
 */
package com.elteto.core.storage

enum class DiagnosticLogCategory(val wireValue: String) {
    APP("app"),
    API("api"),
    CONNECT("connect"),
    RECOVERY("recovery"),
    PROBE("probe"),
    TUNNEL("tunnel"),
    BILLING("billing"),
    UI("ui"),
    UPDATE("update"),
}
