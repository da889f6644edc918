/*
 * Holds the ad settings: two nullable flags and a nullable list of domain strings, compared,
 * hashed and printed by value. The @Serializable annotation lets kotlinx.serialization map its
 * three constructor properties.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

@Serializable
public class MonetizationAdsDto(
    public val interstitialEnabled: Boolean? = null,
    public val appOpenEnabled: Boolean? = null,
    public val directDomains: List<String>? = null,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MonetizationAdsDto) return false
        if (interstitialEnabled != other.interstitialEnabled) return false
        if (appOpenEnabled != other.appOpenEnabled) return false
        if (directDomains != other.directDomains) return false
        return true
    }

    /**
     * Combines the three properties with the usual 31 multiplier, with null counting as 0.
     * Example: interstitialEnabled true alone gives 1231 × 961 = 1182991.
     */
    override fun hashCode(): Int {
        var result = interstitialEnabled?.hashCode() ?: 0
        result = 31 * result + (appOpenEnabled?.hashCode() ?: 0)
        result = 31 * result + (directDomains?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MonetizationAdsDto(" +
            "interstitialEnabled=$interstitialEnabled, " +
            "appOpenEnabled=$appOpenEnabled, " +
            "directDomains=$directDomains)"
    }

    public companion object {
        /**
         * Entries follow constructor order: null for the two Boolean properties, and a
         * list-of-strings serializer for directDomains at index 2.
         */
        @JvmField
        public val childSerializers: Array<KSerializer<*>?> = arrayOf(
            null,
            null,
            ListSerializer(String.serializer()),
        )
    }
}
