/*
 * Pairs a diagnostics uploader with dispatchers; DiagnosticsUploader2 calls its client.
 */
package app.billing

import net.alletec.AppDispatchers

class UploadContext(
    val client: DiagnosticsUploader,
    val dispatchers: AppDispatchers
)
