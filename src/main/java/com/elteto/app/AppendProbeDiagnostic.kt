/*
 * Forwards one probe diagnostic record to the store's append method.
 */
package com.elteto.app

suspend fun appendProbeDiagnostic(store: ProbeDiagnosticsStore, record: ProbeDiagnosticRecord) {
    store.append(record)
}
