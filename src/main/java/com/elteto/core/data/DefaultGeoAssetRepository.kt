/*
 * Keeps geo rule-set files in a local directory, filling each missing or empty one from a bundled
 * seed if possible and otherwise by download. Public calls switch to the IO dispatcher.
 * ensureRuleSetFiles then creates the directory, deletes the old .dat files, reads optional URL
 * overrides and prepares each ref in order. A file counts as ready only when it exists and is
 * non-empty. Seed copies and downloads both write a ".tmp" sibling first and rename it into place.
 */
package com.elteto.core.data

import com.elteto.core.common.AppDispatchers
import com.elteto.core.model.GeoRuleSetKind
import com.elteto.core.model.GeoRuleSetRef
import com.elteto.core.storage.GeoAssetConfigStore
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.withContext

class DefaultGeoAssetRepository(
    private val assetDirectory: File,
    private val downloader: GeoAssetDownloader = HttpGeoAssetDownloader(),
    private val seedSource: GeoRuleSetSeedSource = GeoRuleSetSeedSource { null },
    private val geoIpBaseUrl: String = "https://raw.githubusercontent.com/SagerNet/sing-geoip/rule-set",
    private val geoSiteBaseUrl: String = "https://raw.githubusercontent.com/SagerNet/sing-geosite/rule-set",
    private val dispatchers: AppDispatchers = AppDispatchers(),
    private val configStore: GeoAssetConfigStore? = null,
) : GeoAssetRepository {
    // Does the same work as ensureReady, so it can be called early to fetch the defaults ahead of
    // use.
    override suspend fun warmUp(): GeoAssetPaths = ensureReady()

    override suspend fun currentReadiness(): GeoAssetReadiness = withContext(dispatchers.io) {
        currentReadinessInternal()
    }

    override suspend fun ensureReady(): GeoAssetPaths = withContext(dispatchers.io) {
        ensureRuleSetFiles(DEFAULT_REFS)
        defaultPaths()
    }

    override suspend fun ensureRuleSets(refs: Collection<GeoRuleSetRef>): File =
        withContext(dispatchers.io) {
            // The default rule-sets are always included; duplicates are dropped by file name.
            ensureRuleSetFiles((DEFAULT_REFS + refs).distinctBy(GeoRuleSetRef::fileName))
            assetDirectory.absoluteFile
        }

    private suspend fun ensureRuleSetFiles(refs: Collection<GeoRuleSetRef>) {
        if (!assetDirectory.exists()) {
            assetDirectory.mkdirs()
        }
        removeLegacyDatFiles()
        val config = configStore?.currentGeoAssetConfig()
        // The config is read once per call, so every ref in a batch uses the same base URLs. A
        // null store, null config or null URL falls back to the constructor's URL for that kind.
        refs.forEach { ensureRuleSetFile(it, config?.geoIpUrl ?: geoIpBaseUrl, config?.geoSiteUrl ?: geoSiteBaseUrl) }
    }

    private fun defaultPaths(): GeoAssetPaths = GeoAssetPaths(
        geoIpFile = File(assetDirectory, DEFAULT_GEOIP_REF.fileName),
        geoSiteFile = File(assetDirectory, DEFAULT_GEOSITE_REF.fileName),
    )

    private fun currentReadinessInternal(): GeoAssetReadiness {
        val paths = defaultPaths()
        val geoIpReady = paths.geoIpFile.isUsable()
        val geoSiteReady = paths.geoSiteFile.isUsable()
        return GeoAssetReadiness(
            geoIpReady = geoIpReady,
            geoSiteReady = geoSiteReady,
            paths = if (geoIpReady && geoSiteReady) paths else null,
        )
    }

    private fun ensureRuleSetFile(ref: GeoRuleSetRef, geoIpBaseUrl: String, geoSiteBaseUrl: String) {
        val outputFile = File(assetDirectory, ref.fileName)
        // An existing non-empty file is kept as is and is never re-downloaded.
        if (outputFile.isUsable()) {
            return
        }
        // Try the bundled seed first; any failure there falls back to downloading.
        val copiedFromSeed = runCatching {
            seedSource.open(ref.fileName)?.use { input ->
                outputFile.copyAtomically(input)
            }
        }.getOrNull()
        // copiedFromSeed is null when no seed exists or the copy threw, and false when the seed
        // was empty or the rename failed. Only true, with a usable file, skips the download.
        if (copiedFromSeed == true && outputFile.isUsable()) {
            return
        }
        // For example, an IP ref whose fileName is F is fetched from the IP base URL followed by
        // "/F".
        val url = when (ref.kind) {
            GeoRuleSetKind.IP -> "$geoIpBaseUrl/${ref.fileName}"
            GeoRuleSetKind.SITE -> "$geoSiteBaseUrl/${ref.fileName}"
        }
        val tempFile = File(outputFile.parentFile, "${outputFile.name}.tmp")
        // Deletes leftover data from an earlier attempt so that a partial file is never renamed
        // into place.
        tempFile.delete()
        try {
            downloader.download(url, tempFile)
            check(tempFile.exists() && tempFile.length() > 0L) {
                "Downloaded geo rule-set was empty: $url"
            }
            check(tempFile.renameTo(outputFile)) { "Failed to move geo rule-set into place: $url" }
        } catch (error: Throwable) {
            throw IllegalStateException("Failed to prepare ${ref.fileName}.", error)
        } finally {
            tempFile.delete()
        }
    }

    private fun File.copyAtomically(input: InputStream): Boolean {
        val tempFile = File(parentFile, "$name.tmp")
        tempFile.delete()
        FileOutputStream(tempFile).use { output ->
            input.copyTo(output)
        }
        // An empty seed counts as a failure, so the caller downloads instead.
        if (tempFile.length() == 0L) {
            tempFile.delete()
            return false
        }
        val moved = tempFile.renameTo(this)
        // A failed rename leaves no temp file and returns false, which sends the caller on to the
        // download.
        if (!moved) tempFile.delete()
        return moved
    }

    private fun removeLegacyDatFiles() {
        // Each delete ignores files that do not exist.
        LEGACY_FILE_NAMES.forEach { fileName ->
            File(assetDirectory, fileName).delete()
        }
    }

    private fun File.isUsable(): Boolean = exists() && length() > 0L

    private companion object {
        val DEFAULT_GEOIP_REF = GeoRuleSetRef(GeoRuleSetKind.IP, "cn")
        val DEFAULT_GEOSITE_REF = GeoRuleSetRef(GeoRuleSetKind.SITE, "cn")
        val DEFAULT_REFS = listOf(DEFAULT_GEOIP_REF, DEFAULT_GEOSITE_REF)
        val LEGACY_FILE_NAMES = listOf(
            "geoip.dat",
            "geosite.dat",
            "geoip.dat.tmp",
            "geosite.dat.tmp",
        )
    }
}
