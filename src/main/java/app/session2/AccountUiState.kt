/*
 * Immutable snapshot of everything the account screen shows, from session, profile and premium
 * access to routing, VPN connection, devices, debug logs, notifications and checkout. Being a data
 * class, a change is made by copying it with the changed fields. The defaults describe a
 * logged-out user with nothing loaded: no profile, empty lists, zero counts, and loading, deleting
 * and error flags cleared.
 */
package app.session2

import app.model.AccountSource
import app.model.CommunicationPreferences
import app.model.CommunicationPreferencesChange
import app.model.LoggedOutState
import app.model.PremiumAccessSource
import app.model.ProfileInfo
import app.model.RoutingMode
import app.model.TrafficSyncState
import app.model.ConnectState

/**
 * The defaults turn DNS protection and auto-reconnect on, leave the kill switch and routing off,
 * and set the protocol to "auto". deviceCount and deviceLimit are separate fields, so nothing here
 * ties them to the size of devices.
 */
data class AccountUiState(
    val sessionState: AccountSource = LoggedOutState,
    val profile: ProfileInfo? = null,
    val trafficSyncState: TrafficSyncState = TrafficSyncState(),
    val appLanguage: Language = Language.SYSTEM,
    val routingMode: RoutingMode = RoutingMode.GLOBAL,
    val routingEnabled: Boolean = false,
    val selectedRoutingTemplateId: String? = null,
    val routingTemplates: List<Any> = emptyList(),
    val routingUserRules: List<Any> = emptyList(),
    val routingTemplatesLoading: Boolean = false,
    val routingTemplatesError: String? = null,
    val routingTemplateFallbackNotice: Boolean = false,
    val preferredProtocol: String = "auto",
    val killSwitchEnabled: Boolean = false,
    val dnsProtectionEnabled: Boolean = true,
    val autoReconnectEnabled: Boolean = true,
    val vpnState: ConnectState = ConnectState.Idle,
    val devices: List<Any> = emptyList(),
    val deviceCount: Int = 0,
    val deviceLimit: Int = 0,
    val localProEntitled: Boolean = false,
    val hasPremiumAccess: Boolean = false,
    val premiumAccessSource: PremiumAccessSource = PremiumAccessSource.NONE,
    val cachedIsLifetime: Boolean = false,
    val debugFileLoggingEnabled: Boolean = false,
    val debugLogFileCount: Int = 0,
    val debugLogTotalBytes: Long = 0,
    val unreadNotifications: Int = 0,
    val communicationPreferences: CommunicationPreferences? = null,
    val communicationPreferencesLoading: Boolean = false,
    val communicationPreferencesPendingChange: CommunicationPreferencesChange? = null,
    val directCheckout: DirectCheckoutUiState = DirectCheckoutUiState(),
    val isLoading: Boolean = false,
    val isDeleting: Boolean = false,
    val activeDeviceActionId: String? = null,
    val errorMessage: String? = null,
    val networkNotice: NetworkNotice? = null,
    val loggedOutAccountEmailHint: String? = null,
    val loginRequiredReason: String? = null,
    val isContinuingSameAccount: Boolean = false,
)
