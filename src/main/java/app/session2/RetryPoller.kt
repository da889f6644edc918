/*
 * Runs the completion callback and queries canInstallCheck exactly 25 times, calling U6.E_2.k(200)
 * on each true result, then installs the APK.
 */
package app.session2

suspend fun retryPoller(owner: UpdateInstaller) {
    owner.onInstallComplete.invoke()
    val maxAttempts = 25
    for (i in 0 until maxAttempts) {
        if (owner.canInstallCheck.invoke() as Boolean) U6.E_2.k(200L)
    }
    owner.installApk()
}
