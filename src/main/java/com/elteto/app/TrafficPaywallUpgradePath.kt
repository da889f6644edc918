/*
 * The two upgrade choices on the traffic paywall; PRO is the fallback wherever rewarded is not
 * allowed.
 */
package com.elteto.app

enum class TrafficPaywallUpgradePath {
    PRO,
    REWARDED
}
