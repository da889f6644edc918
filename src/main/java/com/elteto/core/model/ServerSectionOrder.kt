package com.elteto.core.model

/**
 * Pure ordering + labeling logic for server-pool sections.
 */
object ServerSectionOrder {

    /** Minimal shape [order] needs. */
    data class Section(val key: String, val isVip: Boolean)

    /** Keys of [sections] with VIP sections first, then free. */
    fun order(sections: List<Section>): List<String> =
        sections.sortedByDescending { it.isVip }.map { it.key }

    /**
     * Localized fallback title for a section when the backend did not supply
     * one. Only the primary language subtag of [languageTag] is used; unknown
     * languages fall back to English.
     */
    fun fallbackTitle(sectionKey: String, languageTag: String): String {
        // Only this exact key counts as free; every other key, including unknown ones, gets a VIP
        // title.
        val isFree = sectionKey == "free_shared_nodes"
        // For example "zh-Hans-CN" reduces to "zh", and "PT-br" to "pt", which is unlisted and so
        // gets English.
        return when (languageTag.substringBefore('-').lowercase()) {
            "tr" -> if (isFree) "Ücretsiz Sunucular" else "VIP Sunucular"
            "fa" -> if (isFree) "سرورهای رایگان" else "سرورهای VIP"
            "ar" -> if (isFree) "الخوادم المجانية" else "خوادم VIP"
            "zh" -> if (isFree) "免费节点" else "VIP 节点"
            else -> if (isFree) "Free Nodes" else "VIP Nodes"
        }
    }
}
