/*
 * Lists help topics, each paired with a fixed integer id.
 */
package com.elteto.core.model

/**
 * Ids are sparse and do not match ordinal, so reordering entries leaves each id unchanged.
 */
enum class HelpArticle(val id: Int) {
    OTP_NOT_RECEIVED(27),
    OTP_INVALID_EXPIRED(28),
    SESSION_EXPIRED(31),
    DEVICE_LINKED_OTHER_ACCOUNT(33),
    DEVICE_LIMIT_REACHED(37),
    CANT_CONNECT(43),
    CONNECTED_NO_INTERNET(44),
    NODE_UNAVAILABLE(47),
    LOCKED_NODE(49),
    NO_SERVERS(51),
    EXPORT_DEBUG_LOGS(59),
    FREE_TRAFFIC_USED_UP(61),
    PURCHASE_NOT_ACTIVATED(75),
    SUBSCRIPTION_EXPIRED(80),
    UPDATE_REQUIRED(109),
    SERVICE_MAINTENANCE(110),
    CONTACT_SUPPORT(112)
}
