/*
 * Finds the running process's name and decides whether main app initialization belongs in it. On
 * Android P and later the platform reports the name directly. Older versions look up the current
 * pid among running app processes, then fall back to /proc/self/cmdline.
 */
package com.elteto.app

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import java.io.File

object EltetoProcessPolicy {
    fun currentProcessName(context: Context): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            context.getSystemService(ActivityManager::class.java)
                ?.runningAppProcesses
                ?.firstOrNull { it.pid == Process.myPid() }
                ?.processName
                .orEmpty()
                .ifBlank {
                    // Fall back to the kernel's view of the process command line.
                    runCatching {
                        // The command line ends in NUL bytes, which are stripped; any read failure
                        // yields an empty name.
                        File("/proc/self/cmdline")
                            .readText(Charsets.UTF_8)
                            .trimEnd('\u0000')
                            .trim()
                    }.getOrDefault("")
                }
        }

    /**
     * A blank name means the lookup failed, and that case counts as the main process so
     * initialization still runs.
     */
    fun shouldRunMainAppInitialization(
        processName: String,
        packageName: String,
    ): Boolean = processName.isBlank() || processName == packageName
}
