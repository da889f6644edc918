/*
 * String error codes for boost requests, held as constants in one object; each value starts with
 * boost_ so callers compare codes by plain string equality.
 */
package com.elteto.core.model

/**
 * Being const val, each code is a compile-time constant, usable as a when branch or an annotation
 * argument.
 */
object BoostErrorCodes {
    const val DISABLED = "boost_disabled"
    const val UNSUPPORTED_CLIENT = "boost_unsupported_client"
    const val PROMPT_LIMIT_REACHED = "boost_prompt_limit_reached"
    const val FIRST_EXPERIENCE_USED = "boost_first_experience_used"
    const val DAILY_LIMIT_REACHED = "boost_daily_limit_reached"
    const val AD_COOLDOWN = "boost_ad_cooldown"
    const val OBLIGATION_PENDING = "boost_obligation_pending"
    const val GRANT_UNAVAILABLE = "boost_grant_unavailable"
    const val NODE_NOT_ALLOWED = "boost_node_not_allowed"
    const val NODE_PROVISION_FAILED = "boost_node_provision_failed"
    const val SESSION_NOT_FOUND = "boost_session_not_found"
    const val ADS_DISABLED = "boost_ads_disabled"
    const val PROMPT_INTERVAL = "boost_prompt_interval"
    const val PAID_ACTIVE = "boost_paid_active"
    const val INVALID_REQUEST = "boost_invalid_request"
    /**
     * All sixteen values are distinct, so a code alone identifies its case.
     */
    const val RECOVERY_UNAVAILABLE = "boost_recovery_unavailable"
}
