/*
 * Refreshes entitlements and applies a non-null profile to the view model. Otherwise it falls back
 * to ensureProfileLoaded.
 */
package app.session2

suspend fun RefreshConnectionJob(
    dependencies: AccountDependencies,
    owner: VpnViewModel
) {
    val profile = dependencies.refreshEntitlements()
    if (profile != null) {
        owner.applyUpdate(profile)
        return
    }
    owner.ensureProfileLoaded()
}
