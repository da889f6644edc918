/*
 * Holds one plan as received over the network: product and store ids, duration, billing period, a
 * preselected flag, localized name and description maps, and a feature list. Every property has a
 * default, so a payload can leave out any key. name falls back to "Free" and features to an empty
 * list. equals, hashCode and toString are written out over all thirteen properties in declaration
 * order, which gives value semantics like a data class.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.LinkedHashMapSerializer
import kotlinx.serialization.internal.StringSerializer

@Serializable
class PlanDto(
    val id: String? = null,
    val name: String = "Free",
    val duration: Int? = null,
    public final val durationDays: Int? = null,
    public final val product: String? = null,
    public final val appleProductId: String? = null,
    public final val googleProductId: String? = null,
    public final val billingPeriod: String? = null,
    public final val preselected: Boolean? = null,
    public final val nameI18n: Map<String, String>? = null,
    public final val descriptionI18n: Map<String, String>? = null,
    public final val description: String? = null,
    public final val features: List<String> = emptyList()
) {
    /**
     * Compares every property with ==, so maps and lists are compared by content. A new property
     * must also be added to hashCode and toString, or equal objects could hash differently.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlanDto) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (duration != other.duration) return false
        if (durationDays != other.durationDays) return false
        if (product != other.product) return false
        if (appleProductId != other.appleProductId) return false
        if (googleProductId != other.googleProductId) return false
        if (billingPeriod != other.billingPeriod) return false
        if (preselected != other.preselected) return false
        if (nameI18n != other.nameI18n) return false
        if (descriptionI18n != other.descriptionI18n) return false
        if (description != other.description) return false
        if (features != other.features) return false
        return true
    }
    /**
     * Folds each property into the running value with a multiplier of 31, in declaration order.
     * Null properties add 0, and Int overflow wraps around without error.
     */
    override fun hashCode(): Int = (((((((((((((id?.hashCode() ?: 0) * 31 + name.hashCode()) * 31 + (duration?.hashCode() ?: 0)) * 31 +
        (durationDays?.hashCode() ?: 0)) * 31 + (product?.hashCode() ?: 0)) * 31 + (appleProductId?.hashCode() ?: 0)) * 31 +
        (googleProductId?.hashCode() ?: 0)) * 31 + (billingPeriod?.hashCode() ?: 0)) * 31 + (preselected?.hashCode() ?: 0)) * 31 +
        (nameI18n?.hashCode() ?: 0)) * 31 + (descriptionI18n?.hashCode() ?: 0)) * 31 + (description?.hashCode() ?: 0)) * 31 + features.hashCode())
    override fun toString(): String = "PlanDto(id=$id" + ", name=$name" + ", duration=$duration" + ", durationDays=$durationDays" +
        ", product=$product" + ", appleProductId=$appleProductId" + ", googleProductId=$googleProductId" + ", billingPeriod=$billingPeriod" +
        ", preselected=$preselected" + ", nameI18n=$nameI18n" + ", descriptionI18n=$descriptionI18n" + ", description=$description" +
        ", features=$features)"
    companion object {
        /**
         * Entries are indexed by property position. Only nameI18n (9), descriptionI18n (10) and
         * features (12) get explicit collection serializers. The null entries belong to scalar
         * properties, so the array must stay thirteen long and in declaration order.
         */
        val fieldSerializers: Array<KSerializer<*>?> = arrayOf(null, null, null, null, null, null, null, null, null,
            LinkedHashMapSerializer(StringSerializer, StringSerializer), LinkedHashMapSerializer(StringSerializer, StringSerializer),
            null, ArrayListSerializer(StringSerializer))
    }
}
