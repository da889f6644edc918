/*
 * Lists the severity levels, each with its string written as "level".
 */
package com.elteto.core.storage

enum class DiagnosticLogLevel(val wireValue: String) {
    DEBUG("debug"),
    INFO("info"),
    WARN("warn"),
    ERROR("error"),
}
