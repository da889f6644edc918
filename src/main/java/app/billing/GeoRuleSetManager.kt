/*
 * Makes sure each requested geo rule-set file exists in dir with non-zero length. It first tries
 * the copy bundled in the app assets under geo/, and if that fails it downloads from the geoip or
 * geosite base URL chosen by the ref's kind. Both paths write a .tmp sibling and then
 * atomicReplace it into place, so a partly written file never takes the final name. prepare runs
 * all this on the IO dispatcher.
 */
package app.billing

import app.model.GeoKind
import app.model.GeoRuleSetRef
import app.vpn.control.AppContainerHolder
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.withContext
import net.alletec.AppDispatchers

class GeoRuleSetManager(
    private val dir: File,
    private val assets: AppContainerHolder,
    private val dispatchers: AppDispatchers
) : RuleSetProvider {
    private val downloader = PurchaseUpdater()

    companion object {
        val GEOIP_CN = GeoRuleSetRef(GeoKind.IP, "cn")
        val GEOSITE_CN = GeoRuleSetRef(GeoKind.SITE, "cn")
        val RULE_SETS = listOf(GEOIP_CN, GEOSITE_CN)
        val GEO_FILE_NAMES = listOf(
            "geoip.dat",
            "geosite.dat",
            "geoip.dat.tmp",
            "geosite.dat.tmp"
        )
    }

    private val geoipBaseUrl = "https://raw.githubusercontent.com/SagerNet/sing-geoip/rule-set"
    private val geositeBaseUrl = "https://raw.githubusercontent.com/SagerNet/sing-geosite/rule-set"

    override suspend fun prepare(refs: Collection<GeoRuleSetRef>) = withContext(dispatchers.io) {
        updateRuleSets(refs.toList())
    }

    private fun updateRuleSets(refs: List<GeoRuleSetRef>) {
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // Every call removes these fixed names and their .tmp leftovers before checking any ref.
        for (s in GEO_FILE_NAMES) {
            File(dir, s).delete()
        }

        for (ref in refs) {
            val outputFile = File(dir, ref.fileName())
            if (isReady(outputFile)) {
                continue
            }
            // Prefer the copy bundled in the assets; any failure falls back to downloading
            val copied = runCatching {
                runCatching {
                    assets.container.appContext.assets.open("geo/${ref.fileName()}")
                }.getOrNull()?.use { input ->
                    copyStreamToFile(input, outputFile)
                }
            }.getOrNull() == true
            if (copied && isReady(outputFile)) {
                continue
            }
            val url = when(ref.kind) {
                GeoKind.IP -> geoipBaseUrl
                GeoKind.SITE -> geositeBaseUrl
            } + "/${ref.fileName()}"
            val tempFile = File(outputFile.parentFile, outputFile.name + ".tmp")
            tempFile.delete()
            try {
                downloader.downloadToFile(tempFile, url)
                if (!tempFile.exists() || tempFile.length() <= 0L) {
                    throw IllegalStateException("Downloaded geo rule-set was empty: $url")
                }
                atomicReplace(tempFile, outputFile)
            } catch (error: Throwable) {
                // One failed ref aborts the whole loop, so refs after it are left unprepared; the
                // message names the failing file.
                throw IllegalStateException("Failed to prepare ${ref.fileName()}.", error)
            } finally {
                tempFile.delete()
            }
        }
    }

    private fun copyStreamToFile(input: InputStream, outputFile: File): Boolean {
        val tempFile = File(outputFile.parentFile, outputFile.name + ".tmp")
        tempFile.delete()
        FileOutputStream(tempFile).use { output ->
            input.copyTo(output, 8192)
        }
        // An empty asset counts as not copied, so the caller falls back to downloading.
        if (tempFile.length() == 0L) {
            tempFile.delete()
            return false
        }
        atomicReplace(tempFile, outputFile)
        tempFile.delete()
        return true
    }

    /**
     * Readiness checks only existence and non-zero length, not the file's contents.
     */
    private fun isReady(file: File): Boolean {
        return file.exists() && file.length() > 0L
    }

}
