package app.session2

import app.model.DirectDownload

/**
 * Update gate state: the update mode, version details, update link and messages,
 * and optional direct download details.
 */
data class AppUpdateGate(
    val mode: UpdateMode,
    val currentVersion: String,
    val latestVersion: String?,
    val minSupportedVersion: String?,
    val updateUrl: String?,
    val updateMessage: String?,
    val updateMessageI18n: Map<String, String>,
    val directDownload: DirectDownload?,
)
