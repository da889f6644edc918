/*
 * Maps connection and node-config failures to in-app help articles and builds their URLs.
 * nodeConfigHelpArticle first checks two specific backend responses and returns null for any other
 * 5xx. Otherwise it classifies the failure through ConnectionFailurePolicy and hands the reason to
 * connectionHelpArticle, which maps each reason to one article or to null.
 */
package com.elteto.app

import com.elteto.core.model.HelpArticle
import com.elteto.core.network.BackendApiException

/**
 * The URL path ends with the article id and a trailing slash.
 */
fun helpArticleUrl(article: HelpArticle): String = "https://vpn-provider.example/help/a/${article.id}/"

fun nodeConfigHelpArticle(failure: Throwable): HelpArticle? {
    // For any other exception type this is null, so both checks below fail and the range test sees
    // null, which is not in the range.
    val backendFailure = failure as? BackendApiException
    // Only this exact error text matches. Other 401s fall through to the reason-based mapping
    // below.
    if (backendFailure?.statusCode == 401 && backendFailure.error == "invalid or expired token") {
        return HelpArticle.SESSION_EXPIRED
    }
    if (backendFailure?.statusCode == 503 && backendFailure.code == "EXTERNAL_NODE_OFFLINE") {
        return HelpArticle.NODE_UNAVAILABLE
    }
    // Other server-side errors have no matching help article.
    if (backendFailure?.statusCode in 500..599) {
        return null
    }
    // Non-backend failures and backend responses outside 5xx that were not matched above end up
    // here.
    return connectionHelpArticle(ConnectionFailurePolicy.reasonForNodeConfigRequestFailure(failure))
}

/**
 * This is a when expression with no else branch, so a new ConnectionFailureReason needs a branch
 * here. Permission and Unknown reasons get no article.
 */
internal fun connectionHelpArticle(reason: ConnectionFailureReason): HelpArticle? = when (reason) {
    ConnectionFailureReason.TrafficExceeded -> HelpArticle.FREE_TRAFFIC_USED_UP
    ConnectionFailureReason.DeviceLimitExceeded -> HelpArticle.DEVICE_LIMIT_REACHED
    ConnectionFailureReason.NodeUnavailable -> HelpArticle.NODE_UNAVAILABLE
    ConnectionFailureReason.HigherPlanRequired -> HelpArticle.LOCKED_NODE
    ConnectionFailureReason.TunnelUnreachable -> HelpArticle.CONNECTED_NO_INTERNET
    ConnectionFailureReason.ServerConfigTimeout -> HelpArticle.CANT_CONNECT
    ConnectionFailureReason.ServerConfigFailed -> HelpArticle.EXPORT_DEBUG_LOGS
    ConnectionFailureReason.ServerConfigIncomplete -> HelpArticle.EXPORT_DEBUG_LOGS
    ConnectionFailureReason.TunnelConfigurationFailed -> HelpArticle.EXPORT_DEBUG_LOGS
    ConnectionFailureReason.TunnelTransientFailed -> HelpArticle.NODE_UNAVAILABLE
    ConnectionFailureReason.ServerConfigUnavailable -> HelpArticle.CANT_CONNECT
    ConnectionFailureReason.VpnPermissionRequired -> null
    ConnectionFailureReason.Unknown -> null
}
