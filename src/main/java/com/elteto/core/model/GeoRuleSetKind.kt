/*
 * Geo rule-set kinds; each prefix starts GeoRuleSetRef tags and file names.
 */
package com.elteto.core.model

enum class GeoRuleSetKind(val prefix: String) {
    SITE("geosite"),
    IP("geoip"),
}
