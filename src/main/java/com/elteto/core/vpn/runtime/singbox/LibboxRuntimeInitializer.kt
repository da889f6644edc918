/*
 * Performs Libbox setup once per process: it creates the working directories, starts the default
 * network monitor, sets the locale and setup options, and redirects native stderr to a log file.
 * Double-checked locking on a volatile flag makes calls after the first one return at once.
 */
package com.elteto.core.vpn.runtime.singbox

import android.content.Context
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.SetupOptions
import java.io.File
import java.util.Locale

object LibboxRuntimeInitializer {
    @Volatile
    private var initialized = false

    fun ensureInitialized(context: Context, debug: Boolean) {
        if (initialized) return
        synchronized(this) {
            if (initialized) return
            val appContext = context.applicationContext
            val sharedDirectory = File(appContext.filesDir, "singbox")
            val workingDirectory = File(appContext.filesDir, "singbox-ext")
            val tempDirectory = File(appContext.cacheDir, "singbox")
            sharedDirectory.mkdirs()
            // Any "singbox" directory in external app storage is deleted; if external storage is
            // unavailable, this step is skipped.
            appContext
                .getExternalFilesDir("singbox")
                ?.deleteRecursively()
            workingDirectory.mkdirs()
            tempDirectory.mkdirs()
            DefaultNetworkMonitor.ensureStarted(appContext)
            // A tag such as en-US is passed as en_US.
            Libbox.setLocale(
                Locale
                    .getDefault()
                    .toLanguageTag()
                    .replace("-", "_"),
            )
            Libbox.setup(
                SetupOptions().apply {
                    basePath = sharedDirectory.path
                    workingPath = workingDirectory.path
                    tempPath = tempDirectory.path
                    fixAndroidStack = true
                    logMaxLines = 2_000
                    this.debug = debug
                },
            )
            Libbox.redirectStderr(File(workingDirectory, "stderr.log").path)
            // Set last, so an exception earlier in setup leaves the next call free to retry.
            initialized = true
        }
    }
}
