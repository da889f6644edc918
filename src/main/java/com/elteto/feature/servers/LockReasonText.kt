/*
 * Holds the message for each reason a server can be locked, in English, Chinese, Arabic, Persian
 * and Turkish. localized picks one text from a language tag. Only the unsupported-protocol text is
 * a template, and localized fills it with a protocol display name.
 */
package com.elteto.feature.servers

import com.elteto.core.model.FreeTierLadder
import com.elteto.core.model.brandedProtocolDisplayName
import java.util.Locale

internal enum class LockReasonText(
    val english: String,
    val chinese: String,
    val arabic: String,
    val persian: String,
    val turkish: String,
) {
    OFFLINE(
        english = "This server is offline.",
        chinese = "该节点当前离线。",
        arabic = "هذا الخادم غير متصل \u062d\u0627\u0644\u064a\u064b\u0627.",
        persian = "این سرور در حال حاضر آفلاین است.",
        turkish = "Bu sunucu şu anda çevrimdışı.",
    ),
    NETWORK_ACCESS(
        english = "This server is not available for the current network access mode.",
        chinese = "当前网络访问模式下无法使用该节点。",
        arabic = "هذا الخادم غير متاح في وضع الوصول الحالي إلى الشبكة.",
        persian = "این سرور در حالت دسترسی فعلی به شبکه در دسترس نیست.",
        turkish = "Bu sunucu mevcut ağ erişim modunda kullanılamıyor.",
    ),
    /**
     * Takes its wording from FreeTierLadder.fairUseLocked, so the fair-use text here always
     * matches that object's text in each language.
     */
    FAIR_USE(
        english = FreeTierLadder.fairUseLocked.en,
        chinese = FreeTierLadder.fairUseLocked.zh,
        arabic = FreeTierLadder.fairUseLocked.ar,
        persian = FreeTierLadder.fairUseLocked.fa,
        turkish = FreeTierLadder.fairUseLocked.tr,
    ),
    HIGHER_PLAN(
        english = "A higher plan is required for this location.",
        chinese = "该位置需要更高级的套餐。",
        arabic = "يتطلب هذا الموقع خطة أعلى.",
        persian = "این موقعیت به طرح بالاتری نیاز دارد.",
        turkish = "Bu konum için daha yüksek bir plan gerekiyor.",
    ),
    /**
     * Each text holds exactly one %s, which localized fills. A second %s would make format throw
     * because only one argument is passed.
     */
    UNSUPPORTED_PROTOCOL(
        english = "This location is not ready for %s on Android yet.",
        chinese = "该位置暂不支持在 Android 上使用 %s。",
        arabic = "هذا الموقع غير جاهز بعد لـ %s على Android.",
        persian = "این موقعیت هنوز برای %s در Android آماده نیست.",
        turkish = "Bu konum Android'de %s için henüz hazır değil.",
    );

    fun localized(languageTag: String): String {
        // Only the primary subtag counts, so "zh-Hant-TW" gives "zh" and "AR" gives "ar".
        // Locale.ROOT keeps the lowercasing independent of the device locale.
        val language = languageTag.substringBefore('-').lowercase(Locale.ROOT)
        // Any other language, including an empty tag, falls back to English.
        val fallback = when (language) {
            "zh" -> chinese
            "ar" -> arabic
            "fa" -> persian
            "tr" -> turkish
            else -> english
        }
        return if (this == UNSUPPORTED_PROTOCOL) {
            // The placeholder always gets the display name for "vless".
            fallback.format(brandedProtocolDisplayName("vless"))
        } else {
            fallback
        }
    }
}
