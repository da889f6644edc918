/*
 * Lists the acceptance fault kinds; AcceptanceFaults joins each value's file name to its files
 * directory and treats the fault as active while that marker file holds an unexpired timestamp.
 */
package com.elteto.app

enum class AcceptanceFault(val fileName: String) {
    TRAFFIC_STATE_TIMEOUT("debug_ctrl_fault_traffic_state_timeout"),
    SESSION_STOP_TIMEOUT("debug_ctrl_fault_session_stop_timeout"),
    USER_STOP_HOLD("debug_ctrl_fault_user_stop_hold"),
    CONNECT_PREFLIGHT_HOLD("debug_ctrl_fault_connect_preflight_hold"),
    SESSION_UNAUTHORIZED("debug_ctrl_fault_session_unauthorized"),
    /**
     * consume deletes this marker on its first hit, while the persistent SESSION_UNAUTHORIZED
     * marker stays until it expires.
     */
    SESSION_UNAUTHORIZED_ONCE("debug_ctrl_fault_session_unauthorized_once"),
    FAILOVER_CANDIDATES_EXHAUSTED("debug_ctrl_fault_failover_candidates_exhausted"),
    AUTOMATIC_SELECT_HOLD("debug_ctrl_fault_automatic_select_hold"),
}
