/*
 * Holds how a server's location is shown: country code, city, localized city, a precision label
 * and a primary display text. Each is an optional string that defaults to null, so absent keys
 * still decode. Equality, hashing and toString cover all five fields in declaration order.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
public class ServerDisplayLocationDto(
    val countryCode: String? = null,
    public final val city: String? = null,
    public final val cityLocalized: String? = null,
    public final val precision: String? = null,
    public final val primaryText: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServerDisplayLocationDto) return false
        if (countryCode != other.countryCode) return false
        if (city != other.city) return false
        if (cityLocalized != other.cityLocalized) return false
        if (precision != other.precision) return false
        if (primaryText != other.primaryText) return false
        return true
    }
    /**
     * Nulls add 0 before each multiplication by 31, so two all-null instances both hash to 0 and
     * compare equal.
     */
    override fun hashCode() = (((((countryCode?.hashCode() ?: 0) * 31 + (city?.hashCode() ?: 0)) * 31 +
        (cityLocalized?.hashCode() ?: 0)) * 31 + (precision?.hashCode() ?: 0)) * 31 + (primaryText?.hashCode() ?: 0))
    override fun toString() = "ServerDisplayLocationDto(countryCode=$countryCode" +
        ", city=$city" + ", cityLocalized=$cityLocalized" + ", precision=$precision" + ", primaryText=$primaryText)"
    public companion object
}
