/*
 * Downloads a URL into a file with a blocking HttpURLConnection GET that follows redirects, with a
 * 10 s connect timeout and a 20 s read timeout.
 */
package com.elteto.core.data

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

internal class HttpGeoAssetDownloader : GeoAssetDownloader {
    override fun download(url: String, destination: File) {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 10_000
        connection.readTimeout = 20_000
        connection.instanceFollowRedirects = true
        try {
            // inputStream throws on an HTTP error status before the FileOutputStream is created,
            // so a failed request never opens the destination.
            connection.inputStream.use { input ->
                FileOutputStream(destination).use { output ->
                    input.copyTo(output)
                }
            }
        } finally {
            // Closes any error body before disconnecting, so the connection's resources are
            // released on both success and failure.
            connection.errorStream?.close()
            connection.disconnect()
        }
    }
}
