/*
 * Holds the nullable failures of a metadata sync and a primary refresh.
 */
package app.session2

internal data class ForegroundMetadataSyncResult(
    val metadataFailure: Throwable?,
    val primaryRefreshFailure: Throwable?,
)
