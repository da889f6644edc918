/*
 * Carries two nullable Throwables from one refresh, labelled traffic and grouped.
 */
package app.session2

data class ConnectionAccessRefreshResult(
    val trafficFailure: Throwable?,
    val groupedFailure: Throwable?,
)
