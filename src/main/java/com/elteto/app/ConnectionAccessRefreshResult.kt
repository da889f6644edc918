/*
 * Holds the failures of the traffic and grouped refreshes; a null field means that refresh
 * recorded no failure.
 */
package com.elteto.app

internal data class ConnectionAccessRefreshResult(
    val trafficFailure: Throwable?,
    val groupedFailure: Throwable?,
)
