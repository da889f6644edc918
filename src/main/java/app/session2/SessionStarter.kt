/*
 * Resumes growth acceptance through the flow coordinator of these dependencies.
 */
package app.session2

internal suspend fun AccountDependencies.startSession() {
    growthAcceptanceFlowCoordinator.resumeAcceptance()
}
