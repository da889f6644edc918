/*
 * Holds everything an account screen reads as one immutable value: session and profile, routing,
 * VPN toggles, devices, premium access, debug logging, notifications, communication preferences
 * and checkout. Since every field has a default, a bare constructor call gives a logged-out,
 * empty, not-loading state. Updates produce new instances via the generated copy(), and generated
 * equals makes states with equal values compare equal.
 */
package com.elteto.app

import com.elteto.core.model.CommunicationPreferences
import com.elteto.core.model.CommunicationPreferencesChange
import com.elteto.core.model.ManagedDevice
import com.elteto.core.model.PremiumAccessSource
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.RoutingMode
import com.elteto.core.model.RoutingRule
import com.elteto.core.model.RoutingTemplate
import com.elteto.core.model.SessionState
import com.elteto.core.model.TrafficSyncState
import com.elteto.core.model.VpnConnectionState

/**
 * Most toggles default off, but dnsProtectionEnabled and autoReconnectEnabled default to true and
 * preferredProtocol to "auto". deviceCount and deviceLimit are separate fields starting at 0, not
 * derived from the size of devices, so they can disagree with that list. Loading is tracked per
 * section: isLoading, isDeleting, routingTemplatesLoading and communicationPreferencesLoading can
 * be set independently.
 */
internal data class AccountUiState(
    val sessionState: SessionState = SessionState.LoggedOut,
    val profile: ProfileInfo? = null,
    val trafficSyncState: TrafficSyncState = TrafficSyncState(),
    val appLanguage: AppLanguage = AppLanguage.SYSTEM,
    val routingMode: RoutingMode = RoutingMode.GLOBAL,
    val routingEnabled: Boolean = false,
    val selectedRoutingTemplateId: String? = null,
    val routingTemplates: List<RoutingTemplate> = emptyList(),
    val routingUserRules: List<RoutingRule> = emptyList(),
    val routingTemplatesLoading: Boolean = false,
    val routingTemplatesError: String? = null,
    val routingTemplateFallbackNotice: Boolean = false,
    val preferredProtocol: String = "auto",
    val killSwitchEnabled: Boolean = false,
    val dnsProtectionEnabled: Boolean = true,
    val autoReconnectEnabled: Boolean = true,
    val vpnState: VpnConnectionState = VpnConnectionState.Disconnected,
    val devices: List<ManagedDevice> = emptyList(),
    val deviceCount: Int = 0,
    val deviceLimit: Int = 0,
    val localProEntitled: Boolean = false,
    val hasPremiumAccess: Boolean = false,
    val premiumAccessSource: PremiumAccessSource = PremiumAccessSource.NONE,
    val debugFileLoggingEnabled: Boolean = false,
    val debugLogFileCount: Int = 0,
    val debugLogTotalBytes: Long = 0L,
    val unreadNotifications: Int = 0,
    val communicationPreferences: CommunicationPreferences? = null,
    val communicationPreferencesLoading: Boolean = false,
    val communicationPreferencesPendingChange: CommunicationPreferencesChange? = null,
    val directCheckout: DirectCheckoutUiState = DirectCheckoutUiState(),
    val isLoading: Boolean = false,
    val isDeleting: Boolean = false,
    val activeDeviceActionId: String? = null,
    val errorMessage: String? = null,
    val networkNotice: NetworkFailureNotice? = null,
    val loggedOutAccountEmailHint: String? = null,
    val loginRequiredReason: String? = null,
    val isContinuingSameAccount: Boolean = false
)
