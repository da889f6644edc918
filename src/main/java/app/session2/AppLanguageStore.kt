/*
 * Works out which locale tag the app should use from the stored language choice and saves new
 * choices. When the stored choice is SYSTEM, it matches the device default locale to one of the
 * supported languages and falls back to English.
 */
package app.session2

import java.util.Locale
import kotlinx.coroutines.flow.first

class AppLanguageStore(
    val preferences: BootstrapStore,
) {
    /**
     * Reads only the first value emitted by the stored preference flow, so the call suspends until
     * that value is available.
     */
    suspend fun resolveLanguageTag(): String {
        val stored = preferences.modeState.first()
        val language = Language.fromTag(stored)
        
        // SYSTEM is resolved here by matching the prefix of the device tag. For example, a device
        // default of "zh-TW" starts with "zh", so it resolves to SIMPLIFIED_CHINESE and the result
        // is "zh-Hans". A device default of "de-DE" matches no prefix and resolves to ENGLISH,
        // giving "en-US".
        val explicitLanguage = if (language == Language.SYSTEM) {
            val systemTag = Locale.getDefault().toLanguageTag().lowercase(Locale.US)
            when {
                systemTag.startsWith("fa") -> Language.PERSIAN
                systemTag.startsWith("ar") -> Language.ARABIC
                systemTag.startsWith("tr") -> Language.TURKISH
                systemTag.startsWith("zh") -> Language.SIMPLIFIED_CHINESE
                else -> Language.ENGLISH
            }
        } else {
            language
        }
        
        return when (explicitLanguage) {
            Language.SYSTEM -> Locale.getDefault().toLanguageTag()
            Language.ENGLISH -> Locale.forLanguageTag("en-US").toLanguageTag()
            Language.PERSIAN -> Locale.forLanguageTag("fa").toLanguageTag()
            Language.ARABIC -> Locale.forLanguageTag("ar").toLanguageTag()
            Language.TURKISH -> Locale.forLanguageTag("tr-TR").toLanguageTag()
            Language.SIMPLIFIED_CHINESE -> Locale.forLanguageTag("zh-Hans").toLanguageTag()
        }
    }
    
    /**
     * Stores the tag unchanged. The next resolveLanguageTag call interprets it through
     * Language.fromTag.
     */
    suspend fun setLanguage(tag: String) {
        preferences.saveEntry(tag)
    }
}
