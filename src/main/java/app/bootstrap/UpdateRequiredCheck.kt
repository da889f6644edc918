/*
 * Refreshes the config and sets the shared update flag when maintenance mode is on or the version
 * rule yields FORCE. A null maintenanceMode or forceUpdate counts as false, leaving only the
 * version comparison.
 */
package app.bootstrap

import app.model.UpgradeRequirement
import app.model.resolveUpgradeRequirement
import kotlin.jvm.internal.Ref

class UpdateRequiredCheck(
    private val controller: BootstrapViewModel,
    private val updateRequired: Ref.BooleanRef,
) {
    suspend fun check() {
        val config = controller.refreshConfig()
        updateRequired.element =
            config.maintenanceMode == true ||
            resolveUpgradeRequirement(
                currentVersionName = controller.dependencies.appInfo.versionName,
                latestVersionName = config.latestAppVersion,
                minSupportedVersionName = config.minSupportedAppVersion,
                forceUpdateFlag = config.forceUpdate == true,
            ) == UpgradeRequirement.FORCE
    }
}
