/*
 * Parses geo rule-set tokens into refs: " GeoSite:CN " becomes kind SITE and code CN, giving tag
 * geosite-cn and file geosite-cn.srs.
 */
package com.elteto.core.model

data class GeoRuleSetRef(
    val kind: GeoRuleSetKind,
    val code: String,
) {
    /**
     * Equality still compares the raw code, so CN and cn refs differ although their tags match.
     */
    val normalizedCode: String = code.trim().lowercase()
    val tag: String get() = "${kind.prefix}-$normalizedCode"
    val fileName: String get() = "$tag.srs"

    companion object {
        fun parse(token: String): GeoRuleSetRef? {
            val trimmed = token.trim()
            val kind = when {
                trimmed.startsWith("geosite:", ignoreCase = true) -> GeoRuleSetKind.SITE
                trimmed.startsWith("geoip:", ignoreCase = true) -> GeoRuleSetKind.IP
                else -> return null
            }
            val code = trimmed.substringAfter(':').trim()
            if (code.isEmpty()) return null
            // geoip:private yields null, so no ref or tag exists for it.
            if (kind == GeoRuleSetKind.IP && code.equals("private", ignoreCase = true)) {
                return null
            }
            return GeoRuleSetRef(kind, code)
        }
    }
}
