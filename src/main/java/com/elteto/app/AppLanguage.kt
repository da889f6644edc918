/*
 * Lists the selectable app languages, the string each is stored under, and whether it lays out
 * right-to-left.
 */
package com.elteto.app

enum class AppLanguage(
    val storageValue: String,
    val isRtl: Boolean = false,
) {
    SYSTEM("system"),
    ENGLISH("en"),
    ARABIC("ar", isRtl = true),
    SIMPLIFIED_CHINESE("zh-Hans"),
    PERSIAN("fa", isRtl = true),
    TURKISH("tr");

    companion object {
        /**
         * Matching is exact and case-sensitive; null or unmatched values, such as "EN", give
         * SYSTEM.
         */
        fun fromStorageValue(value: String?): AppLanguage =
            entries.firstOrNull { it.storageValue == value } ?: SYSTEM
    }
}
