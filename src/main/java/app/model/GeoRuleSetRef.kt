/*
 * Identifies a geo rule-set file by kind and code, keeping the code both as given and trimmed and
 * lowercased.
 */
package app.model

import app.vpn.control.LocaleStrings

class GeoRuleSetRef(
    val kind: GeoKind,
    code: String
) {
    val code: String = code
    val normalizedCode: String = code.trim().lowercase()

    /**
     * Built from normalizedCode, so " CN " and "cn" give the same name, e.g. "<prefix>-cn" with
     * ".srs" appended.
     */
    fun fileName(): String = LocaleStrings.appendSuffix("${kind.prefix}-$normalizedCode", ".srs")

    /**
     * Compares the raw code, not normalizedCode, so refs for "CN" and "cn" are unequal even though
     * their fileName matches.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeoRuleSetRef) return false
        if (this.kind != other.kind) return false
        if (this.code != other.code) return false
        return true
    }

    override fun hashCode(): Int {
        var result = kind.hashCode()
        result = 31 * result + code.hashCode()
        return result
    }

    override fun toString(): String = "GeoRuleSetRef(kind=$kind, code=$code)"
}
