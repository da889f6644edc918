/*
 * Value key pairing a Resources.Theme with a resource id; equality and hash both use the two
 * fields, so lookups match per theme and id.
 */
package app.cache.keys

import android.content.res.Resources

class ThemeCacheKey(
    val theme: Resources.Theme,
    val resourceId: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ThemeCacheKey) return false
        return theme == other.theme && resourceId == other.resourceId
    }

    override fun hashCode(): Int {
        return theme.hashCode() * 31 + resourceId
    }

    override fun toString(): String {
        return "Key(theme=$theme, id=$resourceId)"
    }
}
