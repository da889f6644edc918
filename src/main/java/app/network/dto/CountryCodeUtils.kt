/*
 * Normalizes country codes to two upper-case ASCII letters, and also holds a pattern for exactly
 * 64 lowercase hex characters.
 */
package app.network.dto

import java.util.Locale

object CountryCodeUtils
{
    val HEX64_PATTERN = Regex(pattern = "^[0-9a-f]{64}$")

    fun normalizeCountryCode(code: String?): String? {
        if (code == null) {
            return null
        }
        val trim = code.trim()
        // Locale.ROOT keeps the case mapping independent of the device locale. " us " becomes
        // "US", while "usa" or "u1" return null.
        val upperCase = trim.uppercase(Locale.ROOT)
        if (upperCase.length != 2) {
            return null
        }
        for (i in 0 until upperCase.length) {
            val charAt = upperCase[i]
            // Only the letters A..Z are accepted ('[' follows 'Z')
            if ('A' > charAt || charAt >= '[') {
                return null
            }
        }
        return upperCase
    }


}
