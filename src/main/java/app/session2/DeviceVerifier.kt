/*
 * Exposes the given AuthManager's verifyDevice as a function reference.
 */
package app.session2

import app.auth.AuthManager

internal fun DeviceVerifier(authManager: AuthManager) = authManager::verifyDevice
