/*
 * Loads the geo asset pair, or fetches it if needed, on the repository's IO dispatcher and logs
 * both file names on success. On failure it logs an error and does not throw.
 */
package app.bootstrap

import android.util.Log
import app.update.logBootstrap
import kotlinx.coroutines.withContext

internal suspend fun BootstrapViewModel.geoWarmupAction() {
    val geo = runCatching {
        logBootstrap("geo_warmup", "start")
        withContext(dependencies.geoAssetRepository.dispatchers.io) {
            dependencies.geoAssetRepository.getOrFetchPair()
        }
    }
    geo.getOrNull()?.let {
        logBootstrap(
            "geo_warmup",
            "success geoIp=${it.geoIpFile.name} geoSite=${it.geoSiteFile.name}",
        )
    }
    geo.exceptionOrNull()?.let {
        Log.e("CorvaneBootstrap", "bootstrap.geo_warmup failed", it)
    }
}
