/*
 * Checks email shape with hand-written rules and offers a pattern for six-digit codes.
 */
package app.auth2

internal object EmailValidator {
    /**
     * Matches six digits that do not touch other digits: "code 123456." matches, "1234567" does
     * not.
     */
    val sixDigitPattern: Regex = "(?<!\\d)\\d{6}(?!\\d)".toRegex()

    fun isValidEmail(value: String): Boolean {
        val email = value.trim()
        val length = email.length

        if (length !in 3..254) return false
        if (email.any { it.isWhitespace() }) return false

        val atIndex = email.indexOf('@')
        if (atIndex <= 0 || atIndex != email.lastIndexOf('@')) return false

        val localPart = email.substring(0, atIndex)
        val domainPart = email.substring(atIndex + 1)

        if (localPart.length > 64) return false
        if (localPart.startsWith('.') || localPart.endsWith('.') || localPart.contains("..")) return false

        val labels = domainPart.split('.')
        if (labels.size < 2) return false
        return labels.all { label ->
            label.isNotEmpty() && label.length <= 63 &&
                label.first().isLetterOrDigit() && label.last().isLetterOrDigit() &&
                label.all { it.isLetterOrDigit() || it == '-' }
        }
    }
}
