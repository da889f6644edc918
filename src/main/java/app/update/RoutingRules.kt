/*
 * When the profile is in RULES mode, collects geosite and geoip references from the template's
 * domain and IP rules and from the user's own rules. Each reference is turned into a kind plus a
 * file name.
 */
package app.update

import app.model.RoutingMode
import app.model.RoutingProfile
import app.model.RoutingTemplate
import app.model.GeoKind
import app.model.GeoRuleSetRef

fun extractGeoRules(routingProfile: RoutingProfile, template: RoutingTemplate?): List<GeoRuleSetRef> {
    val modes = RoutingMode.RULES
    if (routingProfile.mode != modes) return emptyList()

    // A null template contributes no tokens, so only user rules are scanned.
    val all = buildList<String> {
        for (r in template?.rules ?: emptyList()) {
            addAll(r.domains)
            addAll(r.ips)
        }
        for (ur in routingProfile.userRules) add(ur.value)
    }

    val out = ArrayList<GeoRuleSetRef>()
    for (token in all) {
        val v = token.trim()
        val kind = when {
            v.startsWith("geosite:", ignoreCase = true) -> GeoKind.SITE
            v.startsWith("geoip:", ignoreCase = true) -> GeoKind.IP
            else -> null
        } ?: continue
        // A prefix with nothing after the colon, such as "geoip:", is skipped.
        val fileName = v.substringAfter(':').trim().ifEmpty { null } ?: continue
        // "geoip:private" is never added.
        if (kind == GeoKind.IP && fileName.equals("private", ignoreCase = true)) continue
        out.add(GeoRuleSetRef(kind, fileName))
    }
    // Deduplication is by file name alone and keeps the first entry, so "geosite:cn" followed by
    // "geoip:cn" leaves only the SITE reference.
    return out.distinctBy { it.fileName }
}
