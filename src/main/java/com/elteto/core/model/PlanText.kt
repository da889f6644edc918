/*
 * Picks a plan string for a language tag from a translation map, falling back through less
 * specific tags, then English, then a legacy string. localizedPlanFeature supplies a fixed
 * translation map for one known feature key and returns null for any other key.
 */
package com.elteto.core.model

import java.util.Locale

fun localizedPlanText(
    translations: Map<String, String>?,
    legacy: String,
    languageTag: String,
): String {
    // Keys and the tag are normalized the same way, so "zh_Hant" and "zh-hant" both match the
    // lowercase tag "zh-hant".
    val normalized = (translations ?: emptyMap())
        .mapKeys { (key, _) -> key.replace('_', '-').lowercase(Locale.ROOT) }
    val tag = languageTag.replace('_', '-').lowercase(Locale.ROOT)
    val locale = Locale.forLanguageTag(tag)
    val language = locale.language
    val candidates = buildList {
        add(tag)
        when (language) {
            "zh" -> {
                // Without an explicit script, Chinese is treated as traditional for the TW, HK or
                // MO regions and as simplified otherwise; for example, "zh-tw" yields the
                // candidates zh-tw, zh-hant, zh and en.
                val script = locale.script.ifBlank {
                    if (locale.country in setOf("TW", "HK", "MO")) {
                        "Hant"
                    } else {
                        "Hans"
                    }
                }.lowercase(Locale.ROOT)
                add("zh-$script")
                add("zh")
            }
            else -> add(language)
        }
        add("en")
    }.distinct()
    // Blank translations are skipped, so the search moves on to the next candidate.
    return candidates.asSequence()
        .mapNotNull { key -> normalized[key] }
        .firstOrNull { it.isNotBlank() }
        ?: legacy
}

fun localizedPlanFeature(key: String, languageTag: String): String? {
    if (key == "unlimited_traffic") {
        return localizedPlanText(
            translations = mapOf(
                "en" to "Unlimited traffic",
                "zh-Hans" to "无限流量",
                "zh-Hant" to "無限流量",
                "ar" to "بيانات غير محدودة",
                "tr" to "Sınırsız trafik",
                "fa" to "ترافیک نامحدود",
                "ja" to "無制限の通信量",
                "ko" to "무제한 트래픽",
                "es" to "Tráfico ilimitado",
            ),
            legacy = "Unlimited traffic",
            languageTag = languageTag,
        )
    }
    return null
}
