package com.elteto.core.data

import java.io.File
import java.io.IOException

/**
 * Downloads a single geo data file from a URL.
 */
fun interface GeoAssetDownloader {
    /**
     * Fetches the file at [url] into [destination].
     *
     * @throws IOException on any download failure.
     */
    @Throws(IOException::class)
    fun download(url: String, destination: File)
}
