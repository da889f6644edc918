/*
 * Gets an update APK ready for the installer. An invalid URL is rejected. A cached file whose
 * checksum matches is reused; otherwise the file is downloaded. The file is then handed to
 * installOrCheck. The state moves from Verifying to DownloadProgress, and failures go through
 * emitFailure.
 */
package app.session2

import app.model.DirectDownload
import app.model.DownloadUrls
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UpdateDownloader(
    private val request: DirectDownload,
    private val installer: UpdateInstaller,
) {
    suspend fun download() {
        if (!DownloadUrls.isValidDownloadUrl(request.url)) {
            installer.emitFailure(InstallFailure.HOST_REJECTED)
            return
        }
        // The file name uses the first 16 characters of the SHA-256 string, so each hash maps to
        // its own cached file; a shorter string is used whole.
        val updateFile = File(File(installer.context.cacheDir, "updates"), "update-${request.sha256.take(16)}.apk")

        installer.stateFlow.value = VerifyingState
        // The checksum is checked on Dispatchers.IO so the file read stays off the caller's
        // thread. A match skips the download entirely.
        val cached = withContext(Dispatchers.IO) { verifyChecksum(updateFile, request) }
        if (cached) {
            installer.apkFile = updateFile
            installer.installOrCheck()
            return
        }

        installer.stateFlow.value = DownloadProgress(0, request.sizeBytes)
        // A non-null result is a failure: it is passed to emitFailure, and apkFile is not set.
        val downloadResult = withContext(Dispatchers.IO) { downloadUpdate(installer, updateFile, request) }
        if (downloadResult != null) {
            installer.emitFailure(downloadResult)
            return
        }

        installer.apkFile = updateFile
        installer.installOrCheck()
    }
}
