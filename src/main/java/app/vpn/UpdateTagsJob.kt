/*
 * Sets the active session's connection id and request id to trimmed inputs. Null or blank inputs
 * become null; for example, "  " becomes null and " a1 " becomes "a1". The session is updated and
 * persisted only when a value changes, and nothing happens when there is no active session.
 */
package app.vpn

public class UpdateTagsJob(
    private val nameInput: String?,
    private val tagInput: String?,
    private val manager: DefaultVpnController
) {
    public suspend operator fun invoke() {
        val vpnStateManager = VpnStateManager.instance
        val trimmedName = this.nameInput?.trim()?.takeIf { str -> str.isNotEmpty() }
        val trimmedTag = this.tagInput?.trim()?.takeIf { str -> str.isNotEmpty() }
        val activeSession = vpnStateManager.sessionView.value
        if (activeSession != null && (activeSession.connectionId != trimmedName || activeSession.connectionRequestId != trimmedTag)) {
            val updatedSession = activeSession.copy(connectionId = trimmedName, connectionRequestId = trimmedTag)
            vpnStateManager.updateSession(updatedSession)
            this.manager.sessionStore.saveSession(updatedSession)
        }
    }
}
