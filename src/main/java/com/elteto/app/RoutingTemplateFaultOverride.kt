package com.elteto.app

import java.io.File

/**
 * Debug-only fault hook: [isActive] is true when the app is debuggable and the marker file
 * [FILE_NAME] exists in the app's files directory.
 *
 * There is no visible UI; this is an intentional debug hook.
 */
object RoutingTemplateFaultOverride {
    const val FILE_NAME: String = "debug_routing_templates_fail"

    /**
     * The debuggable check short-circuits first, and any error while reading the marker file
     * counts as inactive instead of throwing.
     */
    fun isActive(debuggable: Boolean, filesDir: File?): Boolean =
        debuggable && filesDir != null && runCatching { File(filesDir, FILE_NAME).isFile }.getOrDefault(false)
}
